/*
 * Decodes a paged list of complaint items, mapping snake_case JSON keys and giving every field a
 * default so that a missing key still decodes.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComplaintMinePage(
    val items: List<ComplaintMineItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("unread_count") val unreadCount: Int = 0,
) {
    /**
     * Passes five fields by position, so unreadCount is not carried into the returned Page.
     */
    fun toPage(): Page<ComplaintMineItem> = Page(items, total, page, pageSize, hasMore)
}
