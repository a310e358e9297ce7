package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One in-site message; payload keys depend on kind. A null readAt means unread.
 */
@Serializable
data class NotificationItem(
    val id: String = "",
    val kind: String = "",
    val payload: JsonObject = JsonObject(emptyMap()),
    @SerialName("read_at") val readAt: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
