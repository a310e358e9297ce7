/*
 * Serializable favorite flag, decoding to false when the key is missing.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FavoritedState(val favorited: Boolean = false)
