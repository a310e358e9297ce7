/*
 * Serializable wrapper for PlayUrlItem entries; a missing items field decodes as an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayUrlsResponse(
    val items: List<PlayUrlItem> = emptyList(),
)
