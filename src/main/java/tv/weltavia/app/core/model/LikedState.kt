/*
 * Serializable liked flag that decodes to false when the field is absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LikedState(
    val liked: Boolean = false,
)
