/*
 * Plain JUnit checks, with no app or stub, of the pure rules in FeedbackFormViewModel's companion
 * and in MineFormat. validate returns one error message per field, with isEmpty when there are
 * none. buildRequest turns a form, plus an optional target type and id, into the request body.
 * continueWatching filters history cards, and watchLabel formats a card's progress.
 */
package tv.weltavia.app.feature.mine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.weltavia.app.core.model.ComplaintRequestInfo
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.WatchInfo

/** The rules under the mine jobs: the feedback form's checks and request body, and what counts as still watching. */
class MineRulesTest {
    @Test
    fun feedbackFormChecksEachKindsFields() {
        // The rules live in the companion, so no view model instance is needed.
        val v = FeedbackFormViewModel.Companion
        assertTrue(v.validate(FeedbackForm(kind = "feedback", content = "播放时卡住了")).isEmpty)
        // the minimum counts after trimming
        assertEquals("请至少写 5 个字", v.validate(FeedbackForm(kind = "feedback", content = "  卡住了   ")).content)
        // 201 characters is one over the 200 limit.
        assertEquals("联系方式最多 200 字", v.validate(FeedbackForm(content = "播放时卡住了", contact = "x".repeat(201))).contact)
        // a request needs a title; its note may be empty; the year is optional but must be a real one
        val request = v.validate(FeedbackForm(kind = "request", reqYear = "1899"), yearMax = 2027)
        // The null content shows that an empty note is not an error for a request.
        assertEquals(listOf("请填写片名（最多 100 字）", "请填写 1900–2027 的四位年份", null), listOf(request.title, request.year, request.content))
        assertTrue(v.validate(FeedbackForm(kind = "request", title = "奥本海默", reqYear = "2023"), yearMax = 2027).isEmpty)
        // a complaint without a target has no category yet and needs the confirmation
        val complaint = v.validate(FeedbackForm(kind = "complaint", category = v.defaultCategory("complaint", false), content = "字幕与画面不同步"))
        assertEquals(listOf("请选择分类", "提交投诉前请确认所述属实"), listOf(complaint.category, complaint.confirm))
        assertEquals("illegal", v.defaultCategory("complaint", hasTarget = true))
    }

    @Test
    fun requestBodyCarriesOnlyTheFieldsOfItsKind() {
        val v = FeedbackFormViewModel.Companion
        val request = v.buildRequest(
            FeedbackForm(kind = "request", title = " 奥本海默 ", reqType = "电影", reqYear = "2023", reqActors = " ", contact = "  "), null, null,
        )
        assertNull(request.category)
        assertNull(request.confirm)
        assertNull(request.contact)
        assertEquals(ComplaintRequestInfo(title = "奥本海默", type = "电影", year = 2023), request.request)
        // The target type and id pass through, and the id 7 comes out as 7L in the body.
        val complaint = v.buildRequest(FeedbackForm(kind = "complaint", category = "illegal", content = " 违规 ", confirm = true), "comment", 7)
        assertEquals(listOf<Any?>("illegal", true, "违规", "comment", 7L, null), listOf(complaint.category, complaint.confirm, complaint.content, complaint.targetType, complaint.targetId, complaint.request))
    }

    @Test
    fun continueWatchingKeepsStartedUnfinishedTitles() {
        fun h(id: Long, progress: Int, duration: Int?) = HistoryCard(id, "t$id", watch = WatchInfo(progressSeconds = progress, durationSeconds = duration))
        // Card 1 is dropped at 0 seconds because it has not started, card 2 at 94% is kept, and
        // card 3 at 95% counts as finished. Cards 4 and 5 have a null or zero duration, so no
        // ratio applies and they are kept.
        val kept = MineFormat.continueWatching(listOf(h(1, 0, 100), h(2, 94, 100), h(3, 95, 100), h(4, 30, null), h(5, 30, 0)))
        assertEquals(listOf(2L, 4L, 5L), kept.map { it.id })
        // 3750 seconds is 1 h 2 min 30 s, so past an hour the label shows h:mm:ss.
        assertEquals("看到 第3集 1:02:30", MineFormat.watchLabel(WatchInfo(episodeName = "第3集", progressSeconds = 3750)))
        // A blank episode name falls back to the plain 继续观看.
        assertEquals("继续观看", MineFormat.watchLabel(WatchInfo(episodeName = " ")))
    }
}
