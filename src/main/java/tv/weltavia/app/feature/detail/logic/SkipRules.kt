package tv.weltavia.app.feature.detail.logic

import tv.weltavia.app.core.model.SkipRange

/**
 * Resolves what can be skipped and where, given an episode's skip data and the
 * facts about that episode.
 *
 * Pure, so it is unit-testable.
 */
internal object SkipRules {

    fun plan(
        skip: SkipRange?,
        isFirstEpisode: Boolean,
        enabled: Boolean,
    ): SkipPlan? {
        // Disabled or missing skip data gives no plan.
        if (skip == null || !enabled) return null

        // The first episode never gets a skippable intro.
        val introEndSec = skip.introEnd?.takeIf { !isFirstEpisode && it > 0 }
        // A non-positive tail length means there is no outro.
        val outroLengthSec = skip.outroLength?.takeIf { it > 0 }

        // A plan exists only if at least one button does; an intro start alone gives none.
        if (introEndSec == null && outroLengthSec == null) return null

        return SkipPlan(
            // Clamp a negative start to 0.
            introStartSec = maxOf(skip.introStart ?: 0, 0),
            introEndSec = introEndSec,
            outroLengthSec = outroLengthSec,
        )
    }

    /** True while the position is inside the intro, stopping one second before its end. */
    fun shouldSkipIntro(plan: SkipPlan?, positionSec: Long): Boolean {
        plan ?: return false
        val end = plan.introEndSec ?: return false
        // With an intro of 0..90, positions 0 through 88 skip, and from 89 the last second plays
        // through.
        return positionSec >= plan.introStartSec && positionSec < end - 1
    }

    /** null when the skip-outro button does not exist for this episode. */
    fun outroStartSec(plan: SkipPlan?, durationSec: Long): Long? {
        plan ?: return null
        val outroLengthSec = plan.outroLengthSec ?: return null
        // An unknown duration or a tail not shorter than the file gives no outro.
        return if (durationSec > 0 && durationSec > outroLengthSec) durationSec - outroLengthSec
        else null
    }

    /** Whether the position has reached the outro. */
    fun inOutro(plan: SkipPlan?, positionSec: Long, durationSec: Long): Boolean {
        // With a duration of 1500 and an outro length of 120, this is true from 1380 onward.
        val start = outroStartSec(plan, durationSec) ?: return false
        return positionSec >= start
    }
}
