/*
 * Serializable summary nesting ScoreBar rows; a null score and empty bars are its defaults.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoreDistribution(
    val score: Double? = null,
    val count: Long = 0L,
    val placeholder: Boolean = false,
    val bars: List<ScoreBar> = emptyList(),
)
