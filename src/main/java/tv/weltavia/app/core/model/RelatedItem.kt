/*
 * Serializable pairing of a kind string with a MediaCard; either field falls back to its default
 * when absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class RelatedItem(
    val kind: String = "",
    val item: MediaCard = MediaCard(),
)
