package tv.weltavia.app.feature.detail.logic

import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.core.model.WatchInfo

/**
 * Decides where playback should resume for a movie or TV show.
 *
 * A watch position whose episode is missing from the episode list but belongs to
 * the current line falls back to the current episode instead of being dropped.
 *
 * Pure, so it is unit-testable.
 */
object ResumeRules {

    // Past this point counts as finished, so reopen from the start.
    const val FINISHED_RATIO = 0.95

    /** Below this there is nothing worth seeking to. */
    fun worthResuming(positionSec: Int): Boolean = positionSec >= 5

    /**
     * null means there is nothing to open.
     */
    fun resolve(
        watch: WatchInfo?,
        episodes: List<EpisodeRef>,
        currentLineLids: Set<Long>,
        currentEpisodeId: Long?,
    ): ResumePoint? {
        // Negative progress counts as no record.
        if (watch == null || watch.progressSeconds < 0) return null

        var target: EpisodeRef?
        val onOtherLine: Boolean
        val watchedEpisodeId = watch.episodeId
        when {
            watchedEpisodeId != null -> {
                target = episodes.find { it.id == watchedEpisodeId }
                // The watched episode is absent from the list but on the current
                // line: fall back to the current episode.
                onOtherLine = target == null && watchedEpisodeId in currentLineLids
                if (onOtherLine) {
                    // A null or unlisted currentEpisodeId leaves target null.
                    target = episodes.find { it.id == currentEpisodeId }
                }
            }
            // No episode id: only a single-entry list resolves.
            else -> {
                // singleOrNull gives null for an empty list and for one with several episodes.
                target = episodes.singleOrNull()
                onOtherLine = false
            }
        }
        if (target == null) return null

        // Only trust the watch duration when it is for the episode that will
        // actually be opened.
        val durations = buildList {
            if (!onOtherLine) watch.durationSeconds?.let { add(it) }
            target.durationSeconds?.let { add(it) }
        }
        // Either duration is enough. 570 of 600 s is 0.95, so playback restarts at 0. Non-positive
        // totals never count.
        val finished = durations.any { total ->
            total > 0 && watch.progressSeconds.toDouble() / total >= FINISHED_RATIO
        }

        return ResumePoint(target.id, if (finished) 0 else watch.progressSeconds)
    }
}
