/*
 * Holds reply text and a numeric id as a kotlinx.serialization model.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintReplyRequest(
    val id: Long,
    val content: String,
)
