package tv.weltavia.app.feature.mine

import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.stub.DAY
import tv.weltavia.stub.StubServer
import tv.weltavia.stub.o

/** The notifications list: opening it reads everything (the badges drop), and it loads more at the end. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationsTest {
    private val demo get() = stub.state.users.first { it.username == "demo" }

    @Test
    fun openingNotificationsMarksAllReadAndTheBadgesDrop() {
        // one unread notice
        synchronized(stub.state) { demo.notices.forEach { it.readAt = if (it.kind == "new_episodes") null else it.createdAt } }
        val app = MineSteps.openMine()
        app.until("unread badge on 消息通知") { MineSteps.around(app, "消息通知").contains("1") }
        assertTrue(MineSteps.mineTabDot(app))
        app.click("首页")
        app.waitText("消息，1 条未读")
        app.click("我的")
        app.click("消息通知")
        app.waitText("你追的剧更新了")
        assertTrue(app.hasText("《雾城疑案》 已更新至第 6 集"))
        app.until("all read on the server") { demo.notices.all { it.readAt != null } }
        app.click("返回")
        app.until("badges gone") { !MineSteps.around(app, "消息通知").contains("1") && !MineSteps.mineTabDot(app) }
        app.click("首页")
        app.waitText("消息")
        assertFalse(app.hasText("条未读"))
    }

    @Test
    fun notificationsLoadTheNextPageAtTheEnd() {
        synchronized(stub.state) {
            // 65 older notices after the 3 seeded ones: pages of 30, 30 and 8
            (1..65).forEach { i -> stub.state.notify(demo, "new_arrival", o("count" to 1, "tags" to listOf("批次$i")), stub.state.now() - (10 + i) * DAY).apply { readAt = createdAt } }
        }
        val app = MineSteps.openMine()
        app.waitText("消息通知")
        app.click("消息通知")
        app.waitText("你追的剧更新了")
        // the second page comes as soon as the list shows (it starts out "near the end"), the third on scrolling down
        MineSteps.scrollDownTo(app, "你追的剧更新了", "批次57 新上 1 部")
        MineSteps.scrollDownTo(app, "批次57 新上 1 部", "批次65 新上 1 部")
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
