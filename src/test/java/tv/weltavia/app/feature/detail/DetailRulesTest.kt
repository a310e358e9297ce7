/*
 * Checks the pure rules under the detail page and player with plain JUnit: skip plans, resume
 * points, episode neighbours, the retry policy with line choice, and naming of HTTP failures. Each
 * test calls the rule objects directly with literal inputs, sharing one three-episode list whose
 * last entry has no duration.
 */
package tv.weltavia.app.feature.detail

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.core.model.SkipRange
import tv.weltavia.app.core.model.WatchInfo
import tv.weltavia.app.core.player.PlaybackErrorClassifier
import tv.weltavia.app.core.player.PlaybackFailure
import tv.weltavia.app.core.player.PlaybackRetryPolicy
import tv.weltavia.app.core.player.RetryDecision
import tv.weltavia.app.core.player.resolveNextLine
import tv.weltavia.app.feature.detail.logic.EpisodeLogic
import tv.weltavia.app.feature.detail.logic.ResumePoint
import tv.weltavia.app.feature.detail.logic.ResumeRules
import tv.weltavia.app.feature.detail.logic.SkipRules

/** The rules the detail page and the player rest on: skipping, resuming, episode order, retries and failure reasons. */
class DetailRulesTest {
    private val episodes = listOf(EpisodeRef(id = 1, durationSeconds = 600), EpisodeRef(id = 2, durationSeconds = 600), EpisodeRef(id = 3))

    @Test
    fun skipPlanLeavesTheFirstEpisodesIntroAndCountsTheOutroFromTheEnd() {
        val range = SkipRange(introStart = 0, introEnd = 90, outroLength = 120)
        assertNull(SkipRules.plan(range, isFirstEpisode = false, enabled = false))
        // A first episode keeps its intro, so an intro-only range leaves nothing to plan.
        assertNull(SkipRules.plan(SkipRange(introEnd = 90), isFirstEpisode = true, enabled = true))
        val plan = SkipRules.plan(range, isFirstEpisode = false, enabled = true)
        // With introEnd 90 the intro is still skipped at 88 s but no longer at 89.
        assertTrue(SkipRules.shouldSkipIntro(plan, 88))
        assertFalse(SkipRules.shouldSkipIntro(plan, 89))
        // The outro starts outroLength before the end: 1500 − 120 = 1380, and 1380 itself counts
        // as in it.
        assertEquals(1380L, SkipRules.outroStartSec(plan, 1500))
        assertTrue(SkipRules.inOutro(plan, 1380, 1500))
        assertNull("an unknown duration has no outro", SkipRules.outroStartSec(plan, 0))
        assertFalse(SkipRules.shouldSkipIntro(SkipRules.plan(range, isFirstEpisode = true, enabled = true), 10))
    }

    @Test
    fun resumeRestartsAFinishedEpisodeAndFallsBackOnTheCurrentLine() {
        // 300 of 600 s resumes there; 570 of 600 counts as finished and restarts at 0.
        assertEquals(ResumePoint(2, 300), ResumeRules.resolve(WatchInfo(episodeId = 2, progressSeconds = 300), episodes, emptySet(), 1))
        assertEquals(ResumePoint(2, 0), ResumeRules.resolve(WatchInfo(episodeId = 2, progressSeconds = 570), episodes, emptySet(), 1))
        // the watched episode is on this line but not in the list: the current one opens at the same point
        assertEquals(ResumePoint(3, 570), ResumeRules.resolve(WatchInfo(episodeId = 9, progressSeconds = 570, durationSeconds = 600), episodes, setOf(9L), 3))
        // An episode neither listed nor on the line gives no resume point.
        assertNull(ResumeRules.resolve(WatchInfo(episodeId = 9, progressSeconds = 10), episodes, emptySet(), 1))
        assertNull("no episode id with several episodes", ResumeRules.resolve(WatchInfo(progressSeconds = 10), episodes, emptySet(), 1))
        assertFalse(ResumeRules.worthResuming(4))
    }

    @Test
    fun nextAndPreviousEpisodesStopAtTheEnds() {
        // Neighbours stop at the ends: none after 3 or before 1; currentEpisodeId gives 1 for this
        // list.
        assertEquals(2L, EpisodeLogic.nextEpisode(episodes, 1)?.id)
        assertNull(EpisodeLogic.nextEpisode(episodes, 3))
        assertNull(EpisodeLogic.prevEpisode(episodes, 1))
        assertEquals(1L, EpisodeLogic.currentEpisodeId(episodes))
    }

    @Test
    fun aFailedLineIsRetriedOnceThenTheUntriedLinesThenGivenUp() {
        val policy = PlaybackRetryPolicy.default
        assertEquals(RetryDecision.RetrySameLine(800), policy.decide(404, 0, 2, 0))
        assertEquals(RetryDecision.SwitchLine(1), policy.decide(404, 0, 2, 1))
        assertEquals(RetryDecision.SwitchLine(1), policy.decide(500, 0, 2, 0))
        assertEquals(RetryDecision.GiveUp, policy.decide(500, 1, 2, 0))
        assertEquals(RetryDecision.SwitchLine(0), resolveNextLine(RetryDecision.SwitchLine(3), 2, 4, setOf(2, 3)))
        assertEquals(RetryDecision.GiveUp, resolveNextLine(RetryDecision.SwitchLine(1), 0, 2, setOf(0, 1)))
    }

    @Test
    fun httpFailuresAreNamedByWhatFailed() {
        // Stage and reason follow the URL's path: index.m3u8 a manifest, seg3.ts a segment, a .key
        // file a key; host drops port and query.
        val manifest = PlaybackErrorClassifier.classifyHttp(404, "http://127.0.0.1:8080/media/10811/index.m3u8?exp=1")
        assertEquals("manifest-http-404", manifest.reason)
        assertEquals("127.0.0.1", manifest.host)
        assertEquals(PlaybackFailure.Stage.Segment, PlaybackErrorClassifier.classifyHttp(503, "http://h/media/1/seg3.ts").stage)
        assertEquals("key-http-403", PlaybackErrorClassifier.classifyHttp(403, "http://h/key/1.key").reason)
    }
}
