/*
 * Serializable comment whose fields all have defaults, so missing keys still decode.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Replies nest recursively, and the JSON key reply_to fills replyTo.
 */
@Serializable
data class CommentItem(
    val id: Long = 0,
    val user: CommentUser = CommentUser(),
    val content: String = "",
    val label: String = "",
    @SerialName("reply_to") val replyTo: String? = null,
    val replies: List<CommentItem> = emptyList(),
)
