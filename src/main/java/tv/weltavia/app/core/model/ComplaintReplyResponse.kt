/*
 * Missing fields decode to a default ComplaintMessage and status "open".
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ComplaintReplyResponse(
    val message: ComplaintMessage = ComplaintMessage(),
    val status: String = "open",
)
