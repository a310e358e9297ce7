/*
 * Holds MediaCard items; absent items decode to an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class HotRailResponse(
    val items: List<MediaCard> = emptyList(),
)
