package tv.weltavia.app.core.player

/** Next step after a playback failure. */
sealed interface RetryDecision {
    /** Retry the same line after [delayMs]. */
    data class RetrySameLine(val delayMs: Long) : RetryDecision

    /** Switch to the line at [nextIndex]. */
    data class SwitchLine(val nextIndex: Int) : RetryDecision

    /** Give up. */
    data object GiveUp : RetryDecision
}
