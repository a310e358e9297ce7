package tv.weltavia.app.core.player

/**
 * Pluggable retry strategy deciding, after a failure, whether to retry the same
 * line, switch to another line, or give up.
 */
fun interface PlaybackRetryPolicy {
    fun decide(httpStatus: Int?, lineIndex: Int, lineCount: Int, attemptsOnLine: Int): RetryDecision

    companion object {
        /**
         * Default policy: one same-line retry after 800 ms on HTTP 503, 404 or
         * 403, otherwise the next line, and give up after the last line.
         */
        val default: PlaybackRetryPolicy = PlaybackRetryPolicy { httpStatus, index, count, attempts ->
            when {
                // attempts counts earlier tries on this line, so attempts < 1 allows exactly one
                // same-line retry.
                httpStatus in setOf(503, 404, 403) && attempts < 1 -> RetryDecision.RetrySameLine(delayMs = 800L)
                // No wraparound here: the last index gives up.
                index + 1 < count -> RetryDecision.SwitchLine(index + 1)
                else -> RetryDecision.GiveUp
            }
        }
    }
}
