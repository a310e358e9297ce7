package tv.weltavia.app.feature.detail

import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import tv.weltavia.app.AppDriver
import tv.weltavia.app.feature.detail.DetailDriver.clickInDialog
import tv.weltavia.app.feature.detail.DetailDriver.open
import tv.weltavia.stub.Comment
import tv.weltavia.stub.StubServer

/** The detail page and its player, each job from a cold start through MainActivity against the stub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class DetailPageTest {
    /** A fresh stub for each test, as the jobs change its users, titles and counts; on one port, so the settings hold. */
    private val stub = StubServer(port = PORT, httpsPort = -1)

    @Before
    fun host() {
        AppDriver.serve(stub)
    }

    @After
    fun leave() {
        DetailDriver.close()
        stub.stop()
    }

    @Test
    fun favouriteLikeAndShare() {
        val app = open("bayapp://detail/108", "旧时光")
        app.click("收藏 170")
        app.waitText("登录 / 注册")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("收藏 170")
        app.loginAs("demo", "demo123")
        userStateLanded(app)
        app.click("收藏 170")
        app.waitText("已收藏")
        app.click("300")
        app.waitText("301")
        val demo = synchronized(stub.state) { stub.state.users.first { it.username == "demo" } }
        app.until("stored") { synchronized(stub.state) { 108L in demo.favorites && 108L in demo.likes } }
        app.click("分享")
        val chooser = shadowOf(app.activity.application).nextStartedActivity
        val text = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent::class.java)!!
            .getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("《旧时光》") && text.endsWith("/title/108"))
    }

    @Test
    fun commentsListLoadMorePostReplyAndDelete() {
        synchronized(stub.state) {
            repeat(25) { stub.state.comments += Comment(stub.state.nextId(), 103, "43", "第${it + 1}条评论", null, null, stub.state.now() - it * 60_000L) }
        }
        val app = open("bayapp://detail/103", "春日来信")
        app.loginAs("demo", "demo123")
        app.waitText("第1条评论")
        assertFalse(app.hasText("第25条评论"))
        DetailDriver.scrollToEnd(app)
        app.until("page 2") { DetailDriver.scrollToEnd(app); app.hasText("第25条评论") }
        app.waitText("— 没有更多了 —")
        DetailDriver.scrollToEnd(app, top = true)
        app.click("说点什么吧…")
        app.waitText("发表评论")
        app.type("信的结局好温柔")
        clickInDialog(app, "发送")
        app.waitText("信的结局好温柔")
        app.until("the toast") { ShadowToast.getTextOfLatestToast() == "评论已发布" }
        val mine = synchronized(stub.state) { stub.state.comments.first { it.content == "信的结局好温柔" } }
        // a reply to the first comment of another user
        app.click("回复")
        app.waitText("回复 @演示用户")
        app.type("补一句")
        clickInDialog(app, "发送")
        app.until("reply stored") { synchronized(stub.state) { stub.state.comments.any { it.content == "补一句" && it.parentId == mine.id } } }
        app.click("删除")
        app.waitText("将连带删除 1 条回复，不可恢复。")
        clickInDialog(app, "删除")
        app.until("deleted") { !app.hasText("信的结局好温柔") }
        assertTrue(synchronized(stub.state) { stub.state.comments.none { it.id == mine.id } })
    }

    @Test
    fun synopsisCastOpensThePersonSearchAndARecommendationOpensItsDetail() {
        val app = open("bayapp://detail/101", "星海远航")
        app.click("简介")
        app.waitText("演职员")
        assertTrue(app.hasText("一支科考队驶向银河边缘，寻找失落的信号。"))
        clickInDialog(app, "陈星河")
        app.until("person search") { stub.apiCalls.any { it.startsWith("search") } && app.hasText("陈星河的参演作品") && app.hasText("共 1 部") }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("推荐")
        app.click("深海救援")
        app.waitText("电影 · 2021 · 动作片")
    }

    /** The page reloads the user's state on signing in: lets its answer land before the next taps. */
    private fun userStateLanded(app: AppDriver) {
        app.until("the user's state") { "movie/userState" in stub.apiCalls }
        Thread.sleep(500)
        app.idle()
    }

    companion object {
        private val PORT = ServerSocket(0).use { it.localPort }

        /** Points the app at the port before the first test's application starts. */
        @BeforeClass @JvmStatic
        fun pointAtThePort() = StubServer(port = PORT, httpsPort = -1).start().let { AppDriver.pointAt(it); it.stop() }
    }
}
