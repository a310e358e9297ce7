package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One message of a ticket; author is "operator" or "user".
 */
@Serializable
data class ComplaintMessage(
    val id: Long = 0L,
    val author: String = "user",
    val body: String = "",
    @SerialName("created_at") val createdAt: String = "",
) {
    val fromOperator: Boolean get() = author == "operator"
}
