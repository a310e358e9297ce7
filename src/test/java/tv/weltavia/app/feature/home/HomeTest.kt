package tv.weltavia.app.feature.home

import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.tracking.AppTracker
import tv.weltavia.app.feature.detail.DetailViewModel
import tv.weltavia.stub.StubServer
import tv.weltavia.stub.StubState

/** The home tab against the stub: channels, the recommend page and where its cards and icons lead. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private fun home(): AppDriver = AppDriver.launch().apply {
        closeStartupLayers()
        waitText("焦点推荐")
    }

    private fun back(app: AppDriver) {
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
    }

    private fun scrollDown(app: AppDriver) = app.activity.window.decorView.let { app.swipe(it.width / 2f, it.height * 0.8f, it.width / 2f, it.height * 0.2f) }

    @Test
    fun channelsSearchHintAndFloorsShow_aTopRailCardOpensTheDetail() {
        val app = home()
        // app name, the site's first hot word as the search hint, the site menus as tabs ("推荐" first)
        assertTrue(app.texts().containsAll(listOf("剧海湾", "雾城疑案", "推荐", "电影", "剧集", "动漫", "综艺", "短剧")))
        // banner (the ad block), then the floors; the first non-ad floor is the ranked top rail
        assertTrue(app.texts().indexOf("会员限时特惠") < app.texts().indexOf("焦点推荐"))
        val afterTop = app.texts().let { it.subList(it.indexOf("焦点推荐"), it.size) }
        assertTrue(afterTop.containsAll(listOf("1", "2", "3", "龙脉少年")))
        app.click("龙脉少年")
        app.waitText("动漫 · 2022 · 热血动漫 · 全36话")
    }

    @Test
    fun bannerAdClickIsTrackedAndOpensItsLink() {
        val app = home()
        app.click("会员限时特惠")
        // the ad links to /login
        app.waitText("登录 / 注册")
        val tracker: AppTracker = app.singleton("appTrackerProvider")
        runBlocking(Dispatchers.IO) { tracker.flush() }
        val clicks = stub.trackerBatches.flatMap { it["events"]!!.jsonArray }.map { it.jsonObject }
            .filter { it["event"]!!.jsonPrimitive.content == "adClick" }
        // the ad ids go under the tracker's emptied key, as the code gives it
        assertEquals("1", clicks.single()["payload"]!!.jsonObject[""]!!.jsonPrimitive.content)
        // the batch's context gives the screen as width x height
        val screen = stub.trackerBatches.last()["context"]!!.jsonObject["screen"]!!.jsonPrimitive.content
        assertTrue(screen, Regex("[1-9][0-9]*x[1-9][0-9]*").matches(screen))
    }

    @Test
    fun pullToRefreshReloadsTheFloors_aFailedLoadOffersRetry() {
        val navs = stub.state.navs
        val home = navs["home"]!!.jsonObject
        try {
            // the recommend page fails (no such nav): error + retry
            setNavs(JsonObject(navs - "home"))
            val app = AppDriver.launch()
            app.closeStartupLayers()
            app.waitText("重试")
            setNavs(navs)
            app.click("重试")
            app.waitText("焦点推荐")
            assertTrue(app.hasText("会员限时特惠"))
            // the ad block is taken out; pulling the page down shows the floors without it
            val noAd = home["blocks"]!!.jsonArray.filter { it.jsonObject["id"]!!.jsonPrimitive.long != 3L }
            setNavs(JsonObject(navs + ("home" to JsonObject(home + ("blocks" to JsonArray(noAd))))))
            val root = app.activity.window.decorView
            app.swipe(root.width / 2f, root.height * 0.3f, root.width / 2f, root.height * 0.95f)
            app.until("the refreshed floors") { !app.hasText("会员限时特惠") }
            assertTrue(app.hasText("焦点推荐"))
        } finally {
            setNavs(navs)
        }
    }

    @Test
    fun loggedIn_continueCardResumes_moreOpensTheList_messagesOpenNotifications() {
        // the mobile-data confirmation is once per process: an earlier test may have given it
        DetailViewModel::class.java.getDeclaredField("cellularAcknowledged").apply { isAccessible = true }.setBoolean(null, false)
        val app = home()
        app.loginAs("demo", "demo123")
        // demo's history: 雾城疑案, episode 2 at 10:00; one unread notification
        app.waitText("继续观看")
        app.until("unread badge") { app.hasText("消息，1 条未读") }
        // the continue card opens the detail to play (the mobile-data prompt comes before playback)
        app.click("看到 第2集")
        app.waitText("正在使用移动网络")
        assertTrue(app.hasText("剧集 · 2025 · 悬疑剧 · 更新至6集"))
        app.click("继续")
        app.waitText("跳过")
        back(app)
        app.waitText("看到 第2集")
        // the rail's "更多" (the first on the page) opens the continue-watching list
        app.click("更多")
        app.waitText("看到 第2集 10:00 · 22%")
        back(app)
        app.waitText("看到 第2集")
        app.click("消息，1 条未读")
        app.waitText("消息通知")
        app.waitText("你追的剧更新了")
    }

    @Test
    fun channelTabShowsTheCatalogWithFiltersAndResults() {
        val app = home()
        app.click("剧集")
        app.waitText("共 2 部")
        scrollDown(app)
        app.waitText("春日来信")
        // the channel's tags only (names ending in 剧 or 动漫)
        assertTrue(app.hasText("悬疑剧"))
        assertFalse(app.texts().contains("科幻片"))
        app.click("爱情剧")
        app.waitText("共 1 部")
        assertTrue(app.hasText("春日来信"))
    }

    @Test
    fun searchBoxOpensSearch_messagesAskForLoginWhenLoggedOut() {
        val app = home()
        app.click("雾城疑案")
        app.waitText("推荐搜索")
        back(app)
        app.waitText("焦点推荐")
        app.click("消息")
        app.waitText("登录 / 注册")
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        /** Swaps the stub's channel data (movie/navBlock answers from it). */
        private fun setNavs(navs: JsonObject) = synchronized(stub.state) {
            StubState::class.java.getDeclaredField("navs").apply { isAccessible = true }.set(stub.state, navs)
        }

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** What the recommend page decides from its loaded blocks. */
class RecommendRulesTest {
    @Test
    fun theFirstNonAdFloorIsTheTopRail_emptyOnlyWhenLoadedWithNothing() {
        fun block(id: Long, kind: String? = null, items: String = "[]") =
            cbJson.decodeFromString(NavBlock.serializer(), """{"id":$id,"name":"b$id","kind":${kind?.let { "\"$it\"" }},"items":$items}""")
        // the first non-ad floor is the top rail
        assertEquals(5L, RecommendState(loading = false, floors = listOf(block(4, "ad_block"), block(5), block(6))).topBlockId)
        assertNull(RecommendState(loading = false, floors = listOf(block(4, "ad_block"))).topBlockId)
        // empty only when loaded without error and there is nothing to show
        assertTrue(RecommendState(loading = false).isEmpty)
        assertFalse(RecommendState(loading = true).isEmpty)
        assertFalse(RecommendState(loading = false, error = "x").isEmpty)
        assertFalse(RecommendState(loading = false, floors = listOf(block(1))).isEmpty)
    }
}
