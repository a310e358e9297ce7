@file:JvmName("PlaybackErrorClassifierKt")

package tv.weltavia.app.core.player

/**
 * Given a decision from [PlaybackRetryPolicy], pick the next line index to try —
 * or [RetryDecision.GiveUp] if no untried line is left.
 *
 * `tried` is the set of line indices already attempted on this request; they are
 * skipped.
 */
fun resolveNextLine(
    decision: RetryDecision,
    currentIndex: Int,
    lineCount: Int,
    tried: Set<Int>,
): RetryDecision {
    if (decision is RetryDecision.RetrySameLine) return decision
    if (lineCount <= 1) return RetryDecision.GiveUp
    // Scans forward with wraparound: from index 2 of 4 it tries 3, 0, then 1. The current index is
    // never returned.
    for (step in 1..(lineCount - 1)) {
        val candidate = (currentIndex + step) % lineCount
        if (candidate !in tried) return RetryDecision.SwitchLine(candidate)
    }
    return RetryDecision.GiveUp
}
