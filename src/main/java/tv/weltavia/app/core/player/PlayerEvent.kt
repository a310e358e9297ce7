package tv.weltavia.app.core.player

/** One-shot signals from the player layer. */
sealed interface PlayerEvent {
    /**
     * A line failed; [decision] tells what happens next.
     */
    data class LineFailed(
        val line: PlayLine,
        val lineIndex: Int,
        val failure: PlaybackFailure,
        val decision: RetryDecision
    ) : PlayerEvent

    /**
     * The active line changed.
     *
     * @param fromIndex the previous line
     * @param toIndex   the new active line
     * @param automatic whether the switch was made without user action
     */
    data class LineSwitched(
        val fromIndex: Int,
        val toIndex: Int,
        val automatic: Boolean
    ) : PlayerEvent

    /**
     * All lines have failed.
     */
    data class AllLinesFailed(val failure: PlaybackFailure) : PlayerEvent

    /** Playback reached its end. */
    data object Ended : PlayerEvent

    /** First frame rendered. */
    data object FirstFrame : PlayerEvent

    /** A recovery attempt succeeded. */
    data object Recovered : PlayerEvent
}
