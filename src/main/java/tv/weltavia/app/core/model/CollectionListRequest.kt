/*
 * Serializable paging request where page and pageSize default to null; pageSize uses the key
 * page_size.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectionListRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null
)
