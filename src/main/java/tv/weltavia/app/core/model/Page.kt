package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Generic page `{ items, total, page, page_size, has_more }`. Several toPage() helpers build it
 * by position, so the parameter order is fixed.
 */
@Serializable
data class Page<T>(
    val items: List<T> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
)
