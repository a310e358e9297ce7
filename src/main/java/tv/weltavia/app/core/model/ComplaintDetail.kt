/*
 * Models one complaint, feedback or request record decoded from JSON, with its message thread and
 * optional request info; every field has a default, so absent keys still decode.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto camelCase properties, and kind, category and
 * status stay plain strings.
 */
@Serializable
data class ComplaintDetail(
    val id: Long = 0L,
    val kind: String = ComplaintKind.COMPLAINT,
    val category: String = "other",
    val status: String = "open",
    val request: ComplaintRequestInfo? = null,
    val messages: List<ComplaintMessage> = emptyList(),
    val content: String = "",
    @SerialName("page_url") val pageUrl: String = "",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("last_activity_at") val lastActivityAt: String = "",
)
