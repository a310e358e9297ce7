package tv.weltavia.app.feature.detail

import tv.weltavia.app.core.model.CommentItem

/**
 * 评论区状态。默认值即首页请求前的状态：page 0、hasMore 为 true，首次 loadMore 拉第 1 页。
 */
data class CommentsState(
    val items: List<CommentItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 0,
    val hasMore: Boolean = true,
    val loading: Boolean = false,
    val error: String? = null,
    val sending: Boolean = false,
)
