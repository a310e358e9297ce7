package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One row of "my feedback". lastMessageAuthor is "operator" or "user".
 */
@Serializable
data class ComplaintMineItem(
    val id: Long = 0L,
    val kind: String = ComplaintKind.COMPLAINT,
    val status: String = "open",
    val title: String = "",
    val unread: Boolean = false,
    @SerialName("last_message") val lastMessage: String? = null,
    @SerialName("last_message_author") val lastMessageAuthor: String? = null,
    @SerialName("last_activity_at") val lastActivityAt: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
