package tv.weltavia.app.core

import java.net.ServerSocket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.ops.ErrorReportQueue
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.stub.StubServer

/**
 * The jobs that run by themselves under the screens (startup gate, device login, token expiry, host failover,
 * tracking, error reports, unread counts), each from the app's start against the stub.
 */
@RunWith(RobolectricTestRunner::class)
class CoreJobsTest {

    @Test
    fun aLaterStartWithTheBackendDownOpensFromTheCachedSiteInfo() {
        start()
        stub.stop()
        try {
            val again = AppDriver.launch()
            // home, not the startup error page: its channel tabs come from the site info of the first start
            again.waitText("剧集", seconds = 40)
            assertTrue(again.hasText("片库"))
        } finally {
            stub.start()
        }
    }

    @Test
    fun deviceLoginGivesADeviceTokenThatTheNextStartKeeps() {
        val app = AppDriver.launch()
        app.waitText("我知道了")
        val session = app.singleton<AuthRepository>("sessionManagerProvider").session.value
        val stored = synchronized(stub.state) { stub.state.sessions.values.single { it.deviceId == session.deviceId } }
        assertTrue(stored.token.startsWith("D_") && stored.userId == null)
        // a second start of the activity reuses the stored device token
        val before = stub.apiCalls.count { it == "login/device" }
        AppDriver.launch().waitText("我知道了")
        assertEquals(before, stub.apiCalls.count { it == "login/device" })
    }

    @Test
    fun expiredTokenIsRenewedSilentlyWithTheRememberedAccount() {
        val app = start()
        app.loginAs("demo", "demo123")
        app.click("我的")
        app.waitText("演示用户")
        val logins = stub.apiCalls.count { it == "login/username" }
        stub.expireUser("demo")
        app.click("首页")
        app.click("我的")
        // the user endpoints answered 2002; the app signed in again with the remembered account and retried
        app.until("a second login/username") { stub.apiCalls.count { it == "login/username" } == logins + 1 }
        assertFalse(app.hasText("登录已失效"))
        assertTrue(app.singleton<AuthRepository>("sessionManagerProvider").session.value.isLoggedIn)
    }

    @Test
    fun expiredTokenWithoutARememberedAccountEndsInTheLoginExpiredNotice() {
        val app = start()
        val auth = app.singleton<AuthRepository>("sessionManagerProvider")
        runBlocking(Dispatchers.IO) { auth.loginByUsername("demo", "demo123", remember = false) }
        app.click("我的")
        app.waitText("演示用户")
        stub.expireUser("demo")
        app.click("首页")
        app.click("我的")
        app.waitText("登录已失效，请重新登录")
        assertTrue(!auth.session.value.isLoggedIn && auth.session.value.hasToken)
    }

    @Test
    fun trackedEventsAreUploadedInBatches() {
        val app = start()
        app.click("片库")
        app.click("我的")
        // (apps of earlier tests in this JVM may still send theirs: pick this device's)
        val deviceId = app.singleton<AuthRepository>("sessionManagerProvider").session.value.deviceId
        fun mine() = stub.trackerBatches.filter { it["context"]!!.jsonObject["device_id"]!!.jsonPrimitive.content == deviceId }
        app.until("a tracker batch", seconds = 30) { mine().isNotEmpty() }
        // the site key from system/info, the page views of the tabs
        val batch = mine().first()
        assertEquals("stub-site", batch["site"]!!.jsonPrimitive.content)
        assertTrue(batch["events"]!!.jsonArray.any { it.jsonObject["event"]!!.jsonPrimitive.content == "appPageView" })
    }

    @Test
    fun aCrashIsQueuedAndUploadedOnTheNextStart() {
        val app = start()
        val crash = Thread { throw IllegalStateException("core2 boom") }
        crash.start()
        crash.join()
        val queue = app.singleton<ErrorReportQueue>("errorReportQueueProvider")
        assertEquals(1, queue.size())
        AppDriver.launch()
        // the report leaves the queue once the stub has answered
        app.until("the error report and an empty queue") { stub.errorReports.any { "core2 boom" in it.toString() } && queue.size() == 0 }
    }

    @Test
    fun signedInUserSeesTheUnreadNotificationCount() {
        val app = start()
        assertTrue(app.hasText("消息") && !app.hasText("条未读"))
        app.loginAs("demo", "demo123")
        // the sign-in refreshes the count shown on home's message button
        val unread = synchronized(stub.state) { stub.state.users.first { it.username == "demo" }.notices.count { it.readAt == null } }
        app.waitText("消息，$unread 条未读")
    }

    companion object {
        private val stub = StubServer(port = freePort())

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** The startup gate when the built-in host is dead: the signed bootstrap document names the stub. */
@RunWith(RobolectricTestRunner::class)
class StartupBootstrapTest {
    @Test
    fun startupFindsTheHostThroughTheSignedBootstrapWhenTheBuiltinHostIsDead() {
        val app = start()
        assertEquals(stub.baseUrl, app.singleton<HostSelector>("hostSelectorProvider").currentBaseUrl)
        assertEquals(setOf("system/domains", "system/info", "login/device"), stub.apiCalls.take(3).toSet())
    }

    companion object {
        private val stub = StubServer(port = freePort())

        @BeforeClass @JvmStatic
        fun startStub() {
            stub.start()
            AppDriver.pointAt(stub)
            System.setProperty("weltavia.baseUrls", "http://127.0.0.1:${freePort()}")
            AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** Host failover: two base URLs; the first serves the start, then dies. */
@RunWith(RobolectricTestRunner::class)
class HostFailoverTest {
    @Test
    fun callsMoveToTheSecondBaseUrlWhenTheFirstDies() {
        // the second is down while the app starts, so the probe settles on the first
        second.stop()
        val app = start()
        val hosts = app.singleton<HostSelector>("hostSelectorProvider")
        assertEquals(first.baseUrl, hosts.currentBaseUrl)
        second.start()
        first.stop()
        // the sign-in goes to the dead host and fails; the failure moves the calls to the second, where it succeeds
        assertTrue(runCatching { app.loginAs("demo", "demo123") }.isFailure)
        app.loginAs("demo", "demo123")
        app.click("我的")
        app.waitText("账号：demo")
        assertEquals(second.baseUrl, hosts.currentBaseUrl)
        assertTrue(second.apiCalls.containsAll(listOf("login/username", "user/info")))
    }

    companion object {
        private val first = StubServer(port = freePort())
        private val second = StubServer(port = freePort())

        @BeforeClass @JvmStatic
        fun startStubs() {
            first.start()
            second.start()
            AppDriver.pointAt(second)
            System.setProperty("weltavia.baseUrls", "${first.baseUrl},${second.baseUrl}")
            AppDriver.diagnostics = { "first: ${first.apiCalls}; second: ${second.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStubs() {
            first.stop()
            second.stop()
        }
    }
}

/** Starts the app and closes the site notice over home. */
private fun start(): AppDriver = AppDriver.launch().apply {
    closeStartupLayers()
}

private fun freePort() = ServerSocket(0).use { it.localPort }
