/*
 * Serializable paging parameters for a complaint list request, where the page number and page_size
 * both default to null when not set.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ComplaintMineRequest(
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
)
