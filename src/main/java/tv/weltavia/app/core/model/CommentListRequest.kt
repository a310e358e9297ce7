package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

// ─── 评论列表请求 ────────────────────────────────────────────────────────

@Serializable
data class CommentListRequest(
    val id: Long,
    val page: Int? = null
)
