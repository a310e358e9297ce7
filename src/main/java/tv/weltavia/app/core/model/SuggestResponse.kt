/*
 * Serializable list of SuggestItem entries; a missing items field decodes as an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SuggestResponse(val items: List<SuggestItem> = emptyList())
