/*
 * Drives the mine page's request, feedback and complaint forms and the my-feedback list end to end
 * against a shared StubServer. Each test checks both the screens and the tickets the stub stored.
 * Every test opens the mine page through MineSteps. ticketsOfDemo reads the stub's tickets for
 * user id "42", the account the tests log in as with demo/demo123. Tickets added by one test stay
 * for the next, so lookups take the last or a matching ticket rather than a fixed index.
 */
package tv.weltavia.app.feature.mine

import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.stub.StubServer
import tv.weltavia.stub.str

/** Requests, feedback and complaints (complaint/submit), my feedback list, a ticket's detail with replies. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeedbackTest {
    /**
     * Reads the stub's tickets live, filtered to user id "42", so each call sees tickets the app
     * has just submitted.
     */
    private fun ticketsOfDemo() = stub.state.tickets.filter { it.userId == "42" }

    @Test
    fun aGuestsRequestAsksForLoginAndIsSentAfterwardsWithTheFormKept() {
        // Clears the call log so the check that complaint/submit was never called covers only this
        // test.
        stub.apiCalls.clear()
        val app = MineSteps.openMine(user = null)
        app.waitText("求片")
        app.click("求片")
        app.waitText("想看的片名")
        // An empty title is rejected on the form with the length rule before any login prompt.
        app.click("提交")
        app.waitText("请填写片名（最多 100 字）")
        app.type("奥本海默", 0)
        app.click("提交")
        // A guest's submit opens the login form and sends nothing. After logging in, the form
        // comes back with the title kept, and submitting stores a "request" ticket.
        app.waitText("账号密码登录")
        assertFalse("complaint/submit" in stub.apiCalls)
        app.type("demo", 0)
        app.type("demo123", 1)
        app.click("登录 / 注册")
        app.waitText("想看的片名")
        assertTrue(app.texts().contains("奥本海默"))
        app.click("提交")
        app.waitText("求片已提交")
        val t = ticketsOfDemo().last()
        assertEquals("request", t.kind)
        assertEquals("奥本海默", t.request?.str("title"))
    }

    @Test
    fun feedbackAndComplaintAreCheckedThenSubmitted() {
        val app = MineSteps.openMine()
        app.waitText("意见反馈")
        app.click("意见反馈")
        app.waitText("反馈内容")
        app.type("卡顿", 0)
        app.click("提交")
        // "卡顿" has only two characters, below the five-character minimum, so it is rejected.
        app.waitText("请至少写 5 个字")
        app.type("播放第二集时总是卡住", 0)
        app.click("提交")
        app.waitText("反馈已提交")
        assertEquals("播放第二集时总是卡住", ticketsOfDemo().last().content)

        app.click("再提交一条")
        app.waitText("反馈内容")
        app.click("投诉")
        app.waitText("投诉说明")
        // An empty complaint asks for a category first, and the truthfulness notice is shown. The
        // category 播放问题 is stored as "playback".
        app.click("提交")
        app.waitText("请选择分类")
        assertTrue(app.hasText("提交投诉前请确认所述属实"))
        app.click("播放问题")
        app.type("这集的字幕与画面不同步", 0)
        app.click("我确认所述属实")
        app.click("提交")
        app.waitText("投诉已提交")
        val c = ticketsOfDemo().last()
        assertEquals(listOf("complaint", "playback", "这集的字幕与画面不同步"), listOf(c.kind, c.category, c.content))
        app.click("查看处理进度")
        app.waitText("反馈详情")
        assertTrue(app.hasText("这集的字幕与画面不同步"))
    }

    @Test
    fun myFeedbackListAndATicketsDetailWithRepliesBothWays() {
        // Keeps a reference to the stub's own ticket object, so later checks see messages the app
        // sends.
        val ticket = ticketsOfDemo().first { it.content == "雾城疑案第二集在线路一卡顿" }
        val app = MineSteps.openMine()
        app.until("new reply badge on 我的反馈") { MineSteps.around(app, "我的反馈").contains("1") }
        app.click("我的反馈")
        app.waitText("雾城疑案第二集在线路一卡顿")
        assertTrue(app.texts().containsAll(listOf("处理中", "新回复", "客服：已收到，正在排查线路一。")))
        app.click("雾城疑案第二集在线路一卡顿")
        app.waitText("已收到，正在排查线路一。")
        // "好的" is below the five-character minimum, so sending is refused.
        app.type("好的")
        app.click("发送")
        app.waitText("请至少写 5 个字")
        app.type("线路二也一样卡顿")
        app.click("发送")
        // The send goes to the stub asynchronously, so the test polls the stored ticket until the
        // reply arrives.
        app.until("reply stored") { ticket.messages.last().body == "线路二也一样卡顿" }
        assertEquals("user", ticket.messages.last().author)

        // An operator reply added on the stub makes the list show it as the latest line with a 新回复
        // mark. Opening the ticket and going back clears the mark.
        stub.operatorReply(ticket.id, "已切换到新的线路，请再试试")
        app.click("返回")
        app.waitText("客服：已切换到新的线路，请再试试")
        assertTrue(app.hasText("新回复"))
        app.click("雾城疑案第二集在线路一卡顿")
        app.waitText("已切换到新的线路，请再试试")
        assertTrue(app.hasText("线路二也一样卡顿"))
        app.click("返回")
        app.until("read") { !app.hasText("新回复") }
        app.click("返回")
        app.until("badge gone from 我的反馈") { !MineSteps.around(app, "我的反馈").contains("1") }
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
