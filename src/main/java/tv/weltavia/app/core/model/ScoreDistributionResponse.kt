/*
 * Serializable wrapper holding an optional score distribution, which decodes to null when absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ScoreDistributionResponse(
    val distribution: ScoreDistribution? = null,
)
