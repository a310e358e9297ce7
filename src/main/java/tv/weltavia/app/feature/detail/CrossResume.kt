/*
 * Holds an episode id, its display label and a resume position in seconds.
 */
package tv.weltavia.app.feature.detail

data class CrossResume(
    val episodeId: Long,
    val episodeLabel: String,
    val positionSec: Int,
)
