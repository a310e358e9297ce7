/*
 * Drives the settings page end to end under Robolectric through AppDriver, against one StubServer
 * on a free port that every test in the class shares. Each test calls openSettings first. The test
 * then clicks rows by their visible text and checks the results in three places: the rendered
 * texts, app singletons fetched by provider name, and what Robolectric's shadows recorded, such as
 * toasts, the clipboard, started activities and WebView loads. The stub is handed to
 * AppDriver.serve once before the class and stopped after it.
 */
package tv.weltavia.app.feature.settings

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.playback.DanmakuPreferences
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository
import tv.weltavia.stub.StubServer

/** Settings page, reached from the mine tab's 设置 row, against the stub. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    @Test
    fun playbackSettingsAreSavedAndReadBack() {
        val app = openSettings()
        // The assertions below expect all three toggles to end off, so each must start on. The
        // speed wait also needs 0.75x gone, so it passes only after the option list has closed and
        // the row shows the picked value.
        app.click("自动跳过片头片尾")
        app.click("移动网络播放提醒")
        app.click("弹幕")
        app.click("默认倍速")
        app.click("1.5x")
        app.until("speed saved") { app.hasText("1.5x") && !app.hasText("0.75x") }

        val prefs: PlaybackPreferencesRepository = app.singleton("dataStorePlaybackPreferencesRepositoryProvider")
        val danmaku: DanmakuPreferences = app.singleton("dataStoreDanmakuPreferencesProvider")
        // The page can show 1.5x before the write lands. So this polls the stored flow until
        // defaultSpeed is 1.5, and only then reads the other fields.
        app.until("preferences stored") { runBlocking { prefs.preferences.first() }.defaultSpeed == 1.5f }
        val stored = runBlocking { prefs.preferences.first() }
        assertFalse(stored.skipIntroOutro)
        assertFalse(stored.cellularWarn)
        assertFalse(runBlocking { danmaku.enabled.first() })

        // read back by a fresh settings page
        app.click("返回")
        app.click("设置")
        app.waitText("自动跳过片头片尾")
        assertTrue(app.texts().contains("1.5x"))
    }

    @Test
    fun cacheSizeIsShownAndCleared() {
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // 3 * 1024 * 1024 bytes is 3,145,728, and 3,145,728 / 1024² = 3.0, which is the size label
        // awaited below. The 1 KiB package is only there to show that clearing leaves updates/
        // alone.
        val cached = File(context.cacheDir, "web_cache/page.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024 * 1024)) }
        val apk = File(context.cacheDir, "updates/v10003.apk").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        val app = openSettings()
        app.waitText("3.0 MB")
        app.click("清除缓存")
        app.waitText("不影响登录状态与观看记录")
        app.click("清除")
        // until polls for both the toast and the refreshed label, so the file checks run only
        // after clearing has finished.
        app.until("cache cleared") { ShadowToast.getTextOfLatestToast() == "缓存已清除" && !app.hasText("3.0 MB") }
        assertFalse(cached.exists())
        assertTrue("downloaded update packages are not cache", apk.exists())
    }

    @Test
    fun permanentAddressListIsCopiedAndShared() {
        val app = openSettings()
        app.click("永久地址")
        app.waitText("官方主站")
        // The stub answers system/domains with the origin the request reached, so its base URL is
        // the entry expected on the page.
        assertTrue(stub.apiCalls.contains("system/domains"))
        assertTrue(app.hasText(stub.baseUrl))

        app.click("复制")
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(stub.baseUrl, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())

        app.click("分享给朋友")
        // nextStartedActivity removes and returns the oldest recorded start, so the share chooser
        // must be the first activity this test started.
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("永久地址：${stub.baseUrl}"))
    }

    @Test
    fun siteLinksAndTermsOpenInTheWebScreen() {
        val app = openSettings()
        app.click("在线客服")
        // Customer service leaves the app as an intent carrying the service URL. The terms and
        // privacy pages below stay in the in-app web screen, with _embed=app added.
        assertEquals("${stub.baseUrl}/service", shadowOf(app.activity).nextStartedActivity.dataString)
        app.click("用户协议")
        app.waitText("用浏览器打开")
        // The WebView is found by walking the window's view tree, and lastLoadedUrl is the
        // shadow's record of the last URL loaded into it.
        assertEquals("${stub.baseUrl}/terms?_embed=app", shadowOf(webView(app.activity.window.decorView)).lastLoadedUrl)
        assertTrue(app.hasText("用户协议"))
        app.click("返回")
        app.click("隐私政策")
        app.waitText("用浏览器打开")
        assertEquals("${stub.baseUrl}/privacy?_embed=app", shadowOf(webView(app.activity.window.decorView)).lastLoadedUrl)
    }

    @Test
    fun aboutShowsTheVersionAndLogoutSignsOut() {
        val app = openSettings(login = true)
        app.click("关于剧海湾")
        app.waitText("v1.0.2（10002）")
        app.click("确定")

        app.click("退出登录")
        app.waitText("退出后将无法同步追剧与观看记录")
        app.click("退出")
        app.until("logged out") { !app.hasText("退出登录") && ShadowToast.getTextOfLatestToast() == "已退出登录" }
        assertTrue(stub.apiCalls.contains("login/logout"))
        val auth: AuthRepository = app.singleton("sessionManagerProvider")
        assertFalse(auth.session.value.isLoggedIn)
    }

    /**
     * Each call launches a new app instance. The wait for 设置 keeps the click from firing before
     * the mine tab renders, and the last wait hands callers a loaded settings page.
     */
    private fun openSettings(login: Boolean = false): AppDriver {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        if (login) app.loginAs("demo", "demo123")
        app.click("我的")
        app.waitText("设置")
        app.click("设置")
        app.waitText("自动跳过片头片尾")
        return app
    }

    /**
     * Depth-first search that returns the first WebView found in the tree, or null when there is
     * none.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    companion object {
        /**
         * Port 0 lets the OS pick a free port, and the socket is closed at once so the stub can
         * bind that port.
         */
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
