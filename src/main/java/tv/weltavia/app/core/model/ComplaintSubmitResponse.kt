/*
 * Serializable status and id pair; absent fields decode as "open" and 0.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintSubmitResponse(
    val status: String = "open",
    val id: Long = 0,
)
