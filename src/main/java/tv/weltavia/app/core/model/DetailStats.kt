/*
 * Serializable counters for views, likes, favorites and comments, each falling back to zero when
 * absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DetailStats(
    val views: Long = 0,
    val likes: Long = 0,
    val favorites: Long = 0,
    val comments: Long = 0
)
