/*
 * Serializable user flags plus optional watch progress; every property has a default, so keys
 * missing from the input still decode.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class UserState(
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val watch: WatchInfo? = null,
)
