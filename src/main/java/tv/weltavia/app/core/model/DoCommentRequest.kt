/*
 * Holds the data for posting a comment: a target id, the text, and optional reply fields sent
 * under snake_case keys.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input that lacks them still decodes.
 */
@Serializable
data class DoCommentRequest(
    val id: Long,
    val content: String,
    @SerialName("parent_id") val parentId: Long? = null,
    @SerialName("to_uid") val toUid: Long? = null,
    @SerialName("comment_type") val commentType: String? = null
)
