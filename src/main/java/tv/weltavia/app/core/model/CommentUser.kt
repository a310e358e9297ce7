package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

// ─── 用户信息 ──────────────────────────────────────────────────────────────────

@Serializable
data class CommentUser(
    val id: Long = 0,
    val nickname: String = "",
    val avatar: String = ""
)
