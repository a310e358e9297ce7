/*
 * Launches the app against the stub and checks the startup overlay queue: a splash that counts
 * down and can be skipped or clicked, then the notice, then the update offer. It also checks what
 * the tracker uploads for the splash slot. Every test starts through launch, which preloads the
 * splash image and lets the clock run until the countdown shows. The update published at class
 * load is saved in published and restored after each test, because one test publishes a newer one.
 * Tracked events are filtered by this app's device id, since the stub keeps the batches of every
 * app launched in the class.
 */
package tv.weltavia.app.feature.settings

import android.content.Context
import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.tracking.AppTracker
import tv.weltavia.stub.StubServer

/** The ops overlay queue at startup (with the startup update decision) over the home tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OpsOverlayTest {
    /**
     * This restores the stub's original update so the next test's startup decision is unaffected.
     */
    @After
    fun unpublish() = synchronized(stub.state) { stub.state.update = published }

    @Test
    fun splashCountsDownAndIsSkippedThenTheNoticeIsMutedThenTheUpdateIsOffered() {
        // A newer version, code 10003, is published so that an update offer follows the notice.
        stub.publishUpdate(10003, "1.0.3")
        val app = launch()
        app.waitText("跳过")
        // This reads the remaining seconds from "跳过 N" and then waits for N−2, so the countdown is
        // seen ticking, for example from 5 to 3.
        val left = app.texts().first { it.startsWith("跳过 ") }.removePrefix("跳过 ").toInt()
        app.waitText("跳过 ${left - 2}")
        assertFalse("the notice waits for the splash", app.hasText("公告"))
        // Back is swallowed while the splash shows, so the activity does not finish.
        app.activity.onBackPressedDispatcher.onBackPressed()
        assertFalse("back does not close the splash", app.activity.isFinishing)
        app.click("跳过")

        app.waitText("公告")
        // Muting before 我知道了 stores an end time and a signature in the layers preferences checked
        // below.
        app.click("7 天内不再提示")
        app.click("我知道了")
        app.waitText("发现新版本")
        app.click("以后再说")
        app.until("overlays done") { !app.hasText("发现新版本") }

        val prefs = app.activity.getSharedPreferences("cb_layers_weltavia", Context.MODE_PRIVATE)
        val muteUntil = prefs.getLong("notice_mute_until", 0)
        // The end time must fall within one minute short of seven days from now, that is between
        // 7×86,400,000 − 60,000 ms and 7×86,400,000 ms.
        assertTrue(muteUntil - System.currentTimeMillis() in (7 * 86_400_000L - 60_000)..(7 * 86_400_000L))
        assertTrue(prefs.getString("notice_mute_sig", "")!!.isNotEmpty())

        val events = trackedEvents(app)
        // The skip is tracked as exactly one adClose with reason "skip", and the single impression
        // carries ad id 9, matching the splash image loaded in launch.
        assertEquals("skip", events.single { it["event"]!!.jsonPrimitive.content == "adClose" }["payload"]!!.jsonObject["close_reason"]!!.jsonPrimitive.content)
        assertEquals("9", events.single { it["event"]!!.jsonPrimitive.content == "adImpression" }["payload"]!!.jsonObject["ad_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun clickingTheSplashIsTrackedAndOpensItsLink() {
        val app = launch()
        app.waitText("点击查看详情")
        app.click("点击查看详情")
        // Clicking the splash follows its link to 星海远航's detail page.
        app.waitText("星海远航")
        assertTrue(app.hasText("简介"))
        // The ad events must be an impression followed by a click, with adClose left out of the
        // comparison.
        assertEquals(listOf("adImpression", "adClick"), trackedEvents(app).map { it["event"]!!.jsonPrimitive.content }.filter { it.startsWith("ad") && it != "adClose" })
    }

    /** What this app's tracker has uploaded for the splash slot (sent now rather than on its 5 s timer). */
    private fun trackedEvents(app: AppDriver): List<JsonObject> {
        val tracker: AppTracker = app.singleton("appTrackerProvider")
        // Flushing on IO uploads the events now, and runBlocking waits for the upload to finish.
        runBlocking(Dispatchers.IO) { tracker.flush() }
        val deviceId = app.singleton<AuthRepository>("sessionManagerProvider").session.value.deviceId
        // Batches from other tests' apps are dropped by comparing the device id of this app's
        // session.
        return stub.trackerBatches.filter { it["context"]!!.jsonObject["device_id"]!!.jsonPrimitive.content == deviceId }
            .flatMap { it["events"]!!.jsonArray }.map { it.jsonObject }
            .filter { it["payload"]?.jsonObject?.get("ad_slot_key")?.jsonPrimitive?.content == "app_layer" }
    }

    /**
     * Starts the app and lets it reach its splash. The splash image is fetched in real time but waited for (1.5 s) on
     * the looper's clock, which runs ahead of real time here: it is loaded once before the start, and the clock is let
     * run slowly until the splash shows.
     */
    private fun launch(): AppDriver {
        val context = RuntimeEnvironment.getApplication()
        // Fetching the image once through the singleton loader before launch lets the splash show
        // within its 1.5 s wait.
        runBlocking {
            coil3.SingletonImageLoader.get(context).execute(coil3.request.ImageRequest.Builder(context).data("${stub.baseUrl}/img/splash/9.png").build())
        }
        val app = AppDriver.launch()
        // Up to 400 rounds of 50 ms of real sleep and 10 ms of looper clock, about 20 s of real
        // time. The loop returns as soon as the countdown shows; otherwise the app is returned
        // anyway and the later waits fail.
        repeat(400) {
            if (app.texts().any { it.startsWith("跳过 ") }) return app
            Thread.sleep(50)
            app.idle(10)
        }
        return app
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })
        /**
         * This value is captured at class load, before any test publishes an update.
         */
        private val published = stub.state.update

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
