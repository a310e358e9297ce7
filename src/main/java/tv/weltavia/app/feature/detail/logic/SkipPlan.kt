package tv.weltavia.app.feature.detail.logic

/**
 * What the skip buttons do for one episode, in the player's own clock.
 *
 * The intro is anchored to the episode start and the outro to the end of the
 * file, so the outro is a length rather than a fixed time.
 *
 * null for either part means that button does not exist. The first episode never
 * gets an intro.
 */
data class SkipPlan(
    /** Always >= 0, a negative start is clamped to 0. */
    val introStartSec: Int,
    val introEndSec: Int?,
    /** Length of the tail to skip, not an absolute time. */
    val outroLengthSec: Int?,
)
