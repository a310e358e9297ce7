/*
 * Serializable view, like and comment counts; absent fields decode as zero.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedStats(
    val views: Long = 0,
    val likes: Long = 0,
    val comments: Long = 0,
)
