/*
 * Serializable suggestion record whose id and title fall back to defaults when absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class SuggestItem(val id: Long = 0, val title: String = "")
