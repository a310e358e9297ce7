package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A null pageSize is omitted, leaving the page size to the server.
 */
@Serializable
data class PageRequest(
    val page: Int,
    @SerialName("page_size") val pageSize: Int? = null,
)
