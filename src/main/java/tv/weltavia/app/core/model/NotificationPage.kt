/*
 * Decodes a flat JSON page of notifications, with defaults filling any missing keys, and converts
 * it into the shared Page model.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Forma plana `{ items, total, unread, page, page_size, has_more }`.
 */
@Serializable
data class NotificationPage(
    val items: List<NotificationItem> = emptyList(),
    val total: Int = 0,
    val unread: Int = 0,
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
) {
    /**
     * The unread count is not passed to Page, so callers needing it must read it here.
     */
    fun toPage() = tv.weltavia.app.core.model.Page(items, total, page, pageSize, hasMore)
}
