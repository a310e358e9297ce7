/*
 * Serializable star row; fields missing from input decode to zero defaults.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoreBar(
    val star: Int = 0,
    val count: Long = 0L,
    val ratio: Double = 0.0,
)
