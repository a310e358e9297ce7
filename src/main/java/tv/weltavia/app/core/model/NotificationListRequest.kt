package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * status is "all", "unread" or "read"; null fields are omitted.
 */
@Serializable
data class NotificationListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    val status: String? = null,
)
