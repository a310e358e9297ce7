/*
 * Pairs a resume position, in seconds, with a countdown value.
 */
package tv.weltavia.app.feature.detail

data class ResumeHint(val positionSec: Int, val countdown: Int)
