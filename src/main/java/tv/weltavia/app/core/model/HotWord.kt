package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** 热搜词及其热度。 */
@Serializable
data class HotWord(
    val keyword: String = "",
    val heat: Long = 0,
)
