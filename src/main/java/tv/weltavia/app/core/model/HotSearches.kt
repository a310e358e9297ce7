package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** 搜索发现：置顶热词（pinned）+ 热搜榜（hot）。 */
@Serializable
data class HotSearches(
    val pinned: List<PinnedWord> = emptyList(),
    val hot: List<HotWord> = emptyList(),
)
