/*
 * Decodes a paged search response, maps its snake_case keys, gives missing fields defaults, and
 * converts it to a Page.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchResult(
    val items: List<@Serializable(with = CatalogItemSerializer::class) CatalogItem> = emptyList(),
    val person: PersonRef? = null,
    val total: Int = 0,
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
) {
    /**
     * The person field is dropped; Page receives only the items and paging fields.
     */
    fun toPage() = Page(items, total, page, pageSize, hasMore)
}
