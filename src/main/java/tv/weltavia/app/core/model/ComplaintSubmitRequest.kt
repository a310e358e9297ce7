/*
 * Holds the complaint-submission body that kotlinx.serialization converts to and from JSON; every
 * field is optional and defaults to null, and three are renamed to snake_case keys.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The null defaults let callers set only the fields a given complaint needs.
 */
@Serializable
data class ComplaintSubmitRequest(
    val kind: String? = null,
    val category: String? = null,
    val request: ComplaintRequestInfo? = null,
    @SerialName("target_type") val targetType: String? = null,
    @SerialName("target_id") val targetId: Long? = null,
    val confirm: Boolean? = null,
    val content: String? = null,
    val contact: String? = null,
    @SerialName("page_url") val pageUrl: String? = null,
)
