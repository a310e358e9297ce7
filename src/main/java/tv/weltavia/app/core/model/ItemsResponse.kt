/*
 * Generic serializable wrapper for a list; a missing items field decodes as an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ItemsResponse<T>(
    val items: List<T> = emptyList(),
)
