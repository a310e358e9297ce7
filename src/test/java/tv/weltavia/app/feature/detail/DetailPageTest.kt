/*
 * Drives the detail page end to end under Robolectric: each test opens a deep link through
 * AppDriver and DetailDriver, taps and waits on visible text, then checks what reached a fresh
 * StubServer, from its API calls and media requests to its failure reports, tracker batches and
 * stored users, comments and danmaku. Setup runs in a fixed order: the companion's @BeforeClass
 * points the app at one free port before any application starts, host installs the decoder
 * shadows, serves the stub and pauses frames, and leave undoes these after each test. Tests that
 * seed or read stub.state do it inside synchronized(stub.state).
 */
package tv.weltavia.app.feature.detail

import androidx.compose.ui.geometry.Offset
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.playback.DanmakuPreferences
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository
import tv.weltavia.app.feature.detail.DetailDriver.clickInDialog
import tv.weltavia.app.feature.detail.DetailDriver.open
import tv.weltavia.app.feature.detail.DetailDriver.play
import tv.weltavia.app.feature.detail.DetailDriver.untilPlaying
import tv.weltavia.stub.Comment
import tv.weltavia.stub.Danmaku
import tv.weltavia.stub.StubServer

/** The detail page and its player, each job from a cold start through MainActivity against the stub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1400dp")
class DetailPageTest {
    /** A fresh stub for each test, as the jobs change its users, titles and counts; on one port, so the settings hold. */
    private val stub = StubServer(port = PORT, httpsPort = -1)

    /**
     * Installs the decoder shadows before the app is served, so an H.264 decoder is listed once a
     * test plays; diagnostics gives the stub's API calls and its last five media requests.
     */
    @Before
    fun host() {
        VideoHost.install()
        AppDriver.serve(stub)
        AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}; media: ${stub.mediaRequests.takeLast(5)}" }
        // Frames come only as the test idles: left running, each frame the player's animations ask for moves
        // Robolectric's clock on by itself, and seconds of the clip pass between two looks.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * The stub is stopped last so the shared PORT is free for the next test's stub, and frames are
     * unpaused so the paused Choreographer doesn't carry beyond this test.
     */
    @After
    fun leave() {
        DetailDriver.close()
        ShadowChoreographer.setPaused(false)
        stub.stop()
    }

    @Test
    fun opensATitleAsGuestThenWithTheUsersStateAndResumesAcrossEpisodes() {
        // As a guest the page shows the detail, episode list and comments from the stub, and asks
        // for no private state until sign-in.
        val app = open("bayapp://detail/102", "雾城疑案")
        app.waitText("第三集的反转太精彩了！")
        listOf("剧集 · 2025 · 悬疑剧 · 更新至6集", "追剧 980", "线路二", "共 6 集 · 更新至6集", "林默", "春日来信").forEach {
            assertTrue(it, app.hasText(it))
        }
        assertFalse(stub.apiCalls.contains("movie/userState"))
        // signed in: the server's private state names episode 2 at 10:00
        app.loginAs("demo", "demo123")
        app.waitText("上次看到 第2集 10:00")
        // Signing in makes the page fetch movie/userState, which gives the resume label above.
        assertTrue(stub.apiCalls.contains("movie/userState"))
        app.click("继续观看")
        // The mobile-network prompt is answered and the preroll skipped before playback resumes
        // from the saved point.
        DetailDriver.answerCellular(app)
        app.waitText("跳过")
        app.click("跳过")
        app.waitText("已为你从 10:00 继续播放")
        app.waitText("雾城疑案 第2集")
        app.click("从头播放")
        // back before 10:00 (past the intro, when the restart comes before the first frame and the intro is skipped then)
        app.until("restart") { DetailDriver.showControls(app); app.texts().any { Regex("\\d:\\d\\d / 45:00").matches(it) } }
        assertFalse(app.hasText("继续播放"))
    }

    @Test
    fun playAsksFirstOnCellularThenShowsThePrerollWhoseClickOpensItsLink() {
        // setBoolean(null, ...) writes a static field, so this clears any acknowledgement an
        // earlier test left in the same JVM and the mobile-network prompt shows again.
        DetailViewModel::class.java.getDeclaredField("cellularAcknowledged").apply { isAccessible = true }.setBoolean(null, false)
        val app = open("bayapp://detail/101", "星海远航")
        app.click("播放")
        app.waitText("正在使用移动网络")
        // Cancelling leaves the page with its play button and starts nothing.
        app.click("取消")
        assertTrue(app.hasText("播放"))
        app.click("播放")
        app.waitText("正在使用移动网络")
        app.click("继续")
        app.waitText("5s | 跳过")
        app.waitText("3s | 跳过")
        // While the preroll counts down, none of the title's media has been requested.
        assertTrue(stub.mediaRequests.none { it.startsWith("/media/10111/") })
        // the ad's link is /title/102
        app.click("去看看")
        app.waitText("剧集 · 2025 · 悬疑剧")
        app.click("返回")
        app.waitText("星海远航")
        // The preroll may have ended while the linked page was open, so its skip button is tapped
        // only if it is still there.
        if (app.hasText("跳过")) app.click("跳过")
        untilPlaying(app, "1:42:00")
        // Playback went through the manifest and then its first segment.
        assertTrue(stub.mediaRequests.any { it.startsWith("/media/10111/index.m3u8") })
        assertTrue(stub.mediaRequests.any { it.startsWith("/media/10111/seg0.ts") })
    }

    @Test
    fun playerControlsPauseSeekSpeedLineEpisodesAndFullscreen() {
        val app = open("bayapp://detail/102", "雾城疑案")
        play(app, "45:00")
        bar(app, "暂停")
        app.waitText("播放")
        bar(app, "播放")
        untilPlaying(app, "45:00")
        DetailDriver.seekBarTo(app, 0.5f)
        // Half of a 45:00 clip is 22:30, so any "22:xx / 45:00" text shows the seek landed, with
        // room for the seconds played since.
        app.until("seek to the middle") { app.texts().any { it.startsWith("22:") && it.endsWith(" / 45:00") } }
        bar(app, "倍速")
        app.click("1.5")
        // The bar shows "1.5x" as the current speed once 1.5 is picked from the list.
        app.until("1.5x") { DetailDriver.showControls(app); app.hasText("1.5x") }
        bar(app, "线路")
        app.click("线路二")
        // Switching lines requests a different manifest, and a toast names the new line.
        app.until("line two") { stub.mediaRequests.any { it.startsWith("/media/10212/index.m3u8") } }
        app.until("the toast") { ShadowToast.getTextOfLatestToast() == "已切换到 线路二" }
        bar(app, "下一集")
        app.until("episode 2") { DetailDriver.showControls(app); app.hasText("雾城疑案 第2集") }
        bar(app, "全屏")
        app.waitText("退出全屏")
        // In fullscreen the page below the player no longer shows its cast heading.
        assertFalse(app.hasText("演员表"))
        bar(app, "选集")
        app.click("4")
        app.until("episode 4") { DetailDriver.showControls(app); app.hasText("雾城疑案 第4集") }
        bar(app, "退出全屏")
        app.waitText("演员表")
        // the episode sheet of the page
        app.click("全部")
        app.waitText("选集 · 共 6 集 · 更新至6集")
        clickInDialog(app, "6")
        app.until("episode 6") { DetailDriver.showControls(app); app.hasText("雾城疑案 第6集") }
        app.until("episode 6's media") { stub.mediaRequests.any { Regex("^/media/1026\\d/index\\.m3u8").containsMatchIn(it) } }
        // the side panel of 更多: picture-in-picture, on a device that has it
        shadowOf(app.activity.packageManager).setSystemFeature(android.content.pm.PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        bar(app, "更多")
        app.click("小窗播放")
        assertTrue(app.activity.isInPictureInPictureMode)
    }

    @Test
    fun gesturesSetBrightnessVolumeAndSeekOverTheVideo() {
        val app = open("bayapp://detail/101", "星海远航")
        play(app, "1:42:00")
        // A vertical drag on the left quarter yields a brightness readout and one on the right a
        // volume readout, among the strings dragPlayer returns.
        assertTrue(DetailDriver.dragPlayer(app, Offset(0.25f, 0.7f), Offset(0.25f, 0.3f)).any { it.startsWith("亮度 ") })
        assertTrue(DetailDriver.dragPlayer(app, Offset(0.75f, 0.3f), Offset(0.75f, 0.7f)).any { it.startsWith("音量 ") })
        // paused, so the position moves only by the drag
        bar(app, "暂停")
        val before = position(app)
        // A horizontal drag across 60% of the width, from 0.2 to 0.8, reads as +180s.
        val seek = DetailDriver.dragPlayer(app, Offset(0.2f, 0.5f), Offset(0.8f, 0.5f))
        assertTrue(seek.toString(), seek.any { it.endsWith("+180s") })
        // The ±5 s window absorbs rounding: from 600 s, say, the position must end within
        // 775..785.
        app.until("seek by the drag") { DetailDriver.showControls(app); position(app) in before + 175..before + 185 }
    }

    @Test
    fun skipsTheIntroAndCountsDownToTheNextEpisodeUnlessTurnedOff() {
        // The first episode keeps its intro, so this link opens a later one, where the intro is
        // skipped.
        val app = open("bayapp://detail/102?episode=1022", "雾城疑案")
        play(app, "45:00")
        app.waitText("已为你跳过片头")
        // "1:3" with " / 45:00" means 1:30 to 1:39, that is 90 to 99 s into the episode.
        app.until("past the intro") { DetailDriver.showControls(app); app.texts().any { it.startsWith("1:3") && it.endsWith(" / 45:00") } }
        // into the last 120 s: the countdown to episode 3
        DetailDriver.seekBarTo(app, 2600f / 2700)
        app.waitText("5s 后播放下一集")
        app.waitText("3s 后播放下一集")
        app.click("取消")
        // Six seconds of idling outlasts the five-second countdown, so the next episode would have
        // started had the cancel not held.
        app.idle(6000)
        assertFalse(app.hasText("后播放下一集"))
        assertFalse(stub.mediaRequests.any { it.startsWith("/media/10231/") })
        // with the setting off (playback preferences) episode 3 starts at 0:00 and shows no countdown
        val prefs: PlaybackPreferencesRepository = app.singleton("dataStorePlaybackPreferencesRepositoryProvider")
        runBlocking { prefs.setSkipIntroOutro(false) }
        bar(app, "下一集")
        // "0:0\d" matches only the first ten seconds, so episode 3 began at the start with no
        // intro skipped.
        app.until("episode 3") { DetailDriver.showControls(app); app.texts().any { Regex("0:0\\d / 45:00").matches(it) } && app.hasText("第3集") }
        DetailDriver.seekBarTo(app, 2600f / 2700)
        app.idle(3000)
        assertFalse(app.hasText("后播放下一集"))
        assertFalse(app.hasText("已为你跳过片头"))
    }

    @Test
    fun historyIsWrittenOnStartPeriodicallyOnPauseAndOnLeavingAndVideoEventsAreTracked() {
        val app = open("bayapp://detail/107", "深海救援")
        app.loginAs("demo", "demo123")
        userStateLanded(app)
        play(app, "1:57:00")
        // History is written on the first frame, after ten seconds of play, on pause and on
        // leaving; each wait needs one more movie/doHistory call.
        app.until("history on the first frame") { stub.apiCalls.count { it == "movie/doHistory" } >= 1 }
        // Surfaces are attached on each try so a SurfaceView created meanwhile also gets one and
        // frames keep coming.
        app.until("history after 10 s of playing", 40) { VideoHost.attachSurfaces(app.activity); stub.apiCalls.count { it == "movie/doHistory" } >= 2 }
        bar(app, "暂停")
        app.until("history on pause") { stub.apiCalls.count { it == "movie/doHistory" } >= 3 }
        bar(app, "返回") // the controls may have hidden as the pause came
        app.until("history on leaving") { stub.apiCalls.count { it == "movie/doHistory" } >= 4 }
        // The user record is taken under the state's lock, and its history is read under it again.
        val demo = synchronized(stub.state) { stub.state.users.first { it.username == "demo" } }
        assertTrue(synchronized(stub.state) { demo.history[107L]!!.progress } >= 5)
        app.until("video events", 30) { events().containsAll(listOf("video_play", "video_pause")) }
    }

    @Test
    fun aGuestsProgressGoesToTheLocalStore() {
        val app = open("bayapp://detail/108", "旧时光")
        play(app, "1:35:00")
        val store: LocalWatchProgressStore = app.singleton("dataStoreLocalWatchProgressStoreProvider")
        // A guest's progress lands in the local store under the title id, and the server gets no
        // history.
        app.until("local record", 40) { VideoHost.attachSurfaces(app.activity); (runBlocking { store.get(108) }?.progressSeconds ?: 0) > 0 }
        assertFalse(stub.apiCalls.contains("movie/doHistory"))
    }

    @Test
    fun danmakuLoadsTogglesAndSends() {
        val app = open("bayapp://detail/102", "雾城疑案")
        // The danmaku list is fetched as the page loads.
        app.until("danmaku list") { stub.apiCalls.contains("danmaku/list") }
        app.click("关闭弹幕")
        app.waitText("弹幕已关闭")
        val prefs: DanmakuPreferences = app.singleton("dataStoreDanmakuPreferencesProvider")
        // Turning danmaku off is kept in DanmakuPreferences, not only on screen.
        app.until("stored off") { !runBlocking { prefs.enabled.first() } }
        app.click("开启弹幕")
        app.waitText("发个友善的弹幕见证当下")
        // a guest is sent to sign in
        app.click("发个友善的弹幕见证当下")
        app.waitText("登录 / 注册")
        // System back leaves the sign-in page and returns to the detail page.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("发个友善的弹幕见证当下")
        app.loginAs("demo", "demo123")
        play(app, "45:00")
        app.click("发个友善的弹幕见证当下")
        app.waitText("发弹幕")
        app.type("前方高能")
        clickInDialog(app, "发送")
        // The sent danmaku is stored by the stub against title 102.
        app.until("sent") { synchronized(stub.state) { stub.state.danmaku.any { it.content == "前方高能" && it.titleId == 102L } } }
        app.until("the toast") { ShadowToast.getTextOfLatestToast() == "弹幕已发送" }
    }

    @Test
    fun aTappedDanmakuIsReportedOnTheComplaintPage() {
        // a top danmaku (mode 1) stands centred at the top of the video for 4 s of playing
        synchronized(stub.state) { stub.state.danmaku += Danmaku(stub.state.nextId(), 102, 1021, "剧透警告", 5.0, 0xFFFFFF, 1) }
        val app = open("bayapp://detail/102", "雾城疑案")
        app.loginAs("viewer", "viewer123")
        userStateLanded(app)
        play(app, "45:00")
        // The tap repeats until the report dialog opens, as the danmaku stands there only once
        // playback reaches it and the layer knows its size.
        app.until("the report dialog") {
            // the danmaku layer learns its size when the window is drawn
            app.screenshot(java.io.File("target/screenshots/danmaku.png"))
            // 7% down, in the middle, is where the top danmaku stands.
            DetailDriver.tapPlayerAt(app, Offset(0.5f, 0.07f))
            // past the double-tap timeout (real time), so the next tap is a tap of its own
            Thread.sleep(400)
            app.idle()
            app.hasText("举报弹幕")
        }
        assertTrue(app.hasText("剧透警告"))
        clickInDialog(app, "确定")
        app.waitText("投诉说明")
    }

    @Test
    fun favouriteLikeAndShare() {
        val app = open("bayapp://detail/108", "旧时光")
        // As a guest the favourite button leads to sign-in instead.
        app.click("收藏 170")
        app.waitText("登录 / 注册")
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("收藏 170")
        app.loginAs("demo", "demo123")
        // Waiting for the user state keeps its answer from overwriting the favourite and like
        // tapped next.
        userStateLanded(app)
        app.click("收藏 170")
        app.waitText("已收藏")
        // The like count goes from 300 to 301.
        app.click("300")
        app.waitText("301")
        val demo = synchronized(stub.state) { stub.state.users.first { it.username == "demo" } }
        app.until("stored") { synchronized(stub.state) { 108L in demo.favorites && 108L in demo.likes } }
        app.click("分享")
        // Sharing starts a chooser whose EXTRA_INTENT carries the shared text.
        val chooser = shadowOf(app.activity.application).nextStartedActivity
        val text = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT, android.content.Intent::class.java)!!
            .getStringExtra(android.content.Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("《旧时光》") && text.endsWith("/title/108"))
    }

    @Test
    fun commentsListLoadMorePostReplyAndDelete() {
        synchronized(stub.state) {
            // Each seeded comment is a minute older than the one before, so comment 1 is newest
            // and comment 25 oldest.
            repeat(25) { stub.state.comments += Comment(stub.state.nextId(), 103, "43", "第${it + 1}条评论", null, null, stub.state.now() - it * 60_000L) }
        }
        val app = open("bayapp://detail/103", "春日来信")
        app.loginAs("demo", "demo123")
        app.waitText("第1条评论")
        // The first page doesn't reach the 25th comment.
        assertFalse(app.hasText("第25条评论"))
        DetailDriver.scrollToEnd(app)
        // Scrolling repeats, as the second page is appended only once the list's end is reached.
        app.until("page 2") { DetailDriver.scrollToEnd(app); app.hasText("第25条评论") }
        app.waitText("— 没有更多了 —")
        DetailDriver.scrollToEnd(app, top = true)
        app.click("说点什么吧…")
        app.waitText("发表评论")
        app.type("信的结局好温柔")
        clickInDialog(app, "发送")
        app.waitText("信的结局好温柔")
        app.until("the toast") { ShadowToast.getTextOfLatestToast() == "评论已发布" }
        // The new comment is looked up in the stub so the reply's parentId can be checked against
        // its id.
        val mine = synchronized(stub.state) { stub.state.comments.first { it.content == "信的结局好温柔" } }
        // a reply to the first comment of another user
        app.click("回复")
        app.waitText("回复 @演示用户")
        app.type("补一句")
        clickInDialog(app, "发送")
        app.until("reply stored") { synchronized(stub.state) { stub.state.comments.any { it.content == "补一句" && it.parentId == mine.id } } }
        app.click("删除")
        // Deleting warns that its one reply goes with it; afterwards the stub holds no comment
        // with that id.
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
        // Tapping a cast member runs a search and opens a result page with one title.
        app.until("person search") { stub.apiCalls.any { it.startsWith("search") } && app.hasText("陈星河的参演作品") && app.hasText("共 1 部") }
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("推荐")
        app.click("深海救援")
        app.waitText("电影 · 2021 · 动作片")
    }

    @Test
    fun aShortDramaPlaysInTheVerticalPagerAndPicksEpisodes() {
        val app = open("bayapp://detail/106", "逆袭总裁")
        // The loop attaches surfaces until the pager shows its episode picker and a clock past
        // 0:00 of 1:32.
        DetailDriver.start(app)
        app.until("immersive pager") {
            VideoHost.attachSurfaces(app.activity)
            app.hasText("选集") && app.hasText("集 · 共 10 集") && app.texts().any { it.endsWith(" / 1:32") && !it.startsWith("0:00 ") }
        }
        app.click("选集")
        app.waitText("逆袭总裁 · 共 10 集")
        clickInDialog(app, "3")
        app.until("episode 3") { VideoHost.attachSurfaces(app.activity); app.hasText("第3集 · 共 10 集") }
        app.until("its media") { stub.mediaRequests.any { it.startsWith("/media/10631/index.m3u8") } }
    }

    @Test
    fun aFailingLineIsRetriedThenSwitchedAndReportedThenRescueEndsDeadAndRetryPlays() {
        // Every request under that media path now fails with 404.
        stub.mediaFailures[10811] = 404
        val app = open("bayapp://detail/108", "旧时光")
        play(app, "1:35:00")
        // The failing line is retried once, marked retry=1 in the query, before the other line is
        // tried.
        assertTrue(stub.mediaRequests.any { it.startsWith("/media/10811/index.m3u8") && "retry=1" in it })
        assertTrue(stub.mediaRequests.any { it.startsWith("/media/10812/index.m3u8") })
        app.until("failure report") { stub.playbackFailures.isNotEmpty() }
        val report = stub.playbackFailures.first().toString()
        // The report names title 108, line1, the manifest 404, and that playback recovered.
        assertTrue(report, "\"media_id\":108" in report && "\"line_code\":\"line1\"" in report &&
            "\"reason\":\"manifest-http-404\"" in report && "\"recovered\":true" in report)
        // both lines down: the manual switch fails over, then the page refetches the detail once, then gives up
        stub.mediaFailures[10812] = 503
        // Counted before the switch, so a refetch of the detail shows as a rise.
        val details = stub.apiCalls.count { it == "movie/detail" }
        app.click("线路一")
        // With both lines failing, the page ends on an error with a retry button.
        app.waitText("该资源暂时无法播放", 40)
        assertTrue(stub.apiCalls.count { it == "movie/detail" } > details)
        app.until("failures reported") { stub.playbackFailures.any { "\"recovered\":false" in it.toString() } }
        // Clearing the failures lets the retry play.
        stub.mediaFailures.clear()
        app.click("重试")
        untilPlaying(app, "1:35:00")
    }

    /** The player's position in seconds, from its "M:SS / total" text. */
    private fun position(app: AppDriver): Int =
        app.texts().first { it.endsWith(" / 1:42:00") }.substringBefore(" /").split(":").fold(0) { total, part -> total * 60 + part.toInt() }

    /** The page reloads the user's state on signing in: lets its answer land before the next taps. */
    private fun userStateLanded(app: AppDriver) {
        app.until("the user's state") { "movie/userState" in stub.apiCalls }
        // Real time passes for the answer to arrive before the app is idled.
        Thread.sleep(500)
        app.idle()
    }

    /**
     * Each batch's events are searched as text for video_behavior_key values; a batch holding
     * "video_behavior_key":"video_play" yields video_play, and all batches' lists are joined in
     * order.
     */
    private fun events(): List<String> = stub.trackerBatches.flatMap { it["events"].toString().let { s -> Regex("video_behavior_key\":\"(\\w+)").findAll(s).map { m -> m.groupValues[1] }.toList() } }

    private fun bar(app: AppDriver, label: String) {
        // The controls hide while playing, so they are shown before the tap.
        DetailDriver.showControls(app)
        app.click(label)
    }

    companion object {
        /**
         * PORT is found by binding port 0 and closing it; every stub in this class reuses it, so
         * the address the app was pointed at holds across tests.
         */
        private val PORT = ServerSocket(0).use { it.localPort }

        /** Points the app at the port before the first test's application starts. */
        @BeforeClass @JvmStatic
        fun pointAtThePort() = StubServer(port = PORT, httpsPort = -1).start().let { AppDriver.pointAt(it); it.stop() }
    }
}
