/*
 * Tests app updates in two classes. UpdateTest runs the app under Robolectric against a shared
 * StubServer: it checks for an update from settings, downloads the APK, verifies it and starts the
 * installer, and it also covers a forced update shown over the startup error page. Its companion
 * starts the stub, installs the stub's certificate as the JVM trust store and points AppDriver at
 * it. An @After hook puts back the update record that existed at startup, so one test's
 * publishUpdate does not reach the next. UpdateRulesTest checks, on the plain JVM, the update
 * decision rules and ApkDownloader's verify-and-keep behavior against its own stub.
 */
package tv.weltavia.app.feature.settings

import android.content.Intent
import android.provider.Settings
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.model.AndroidUpdateInfo
import tv.weltavia.app.core.model.UpdateDecision
import tv.weltavia.app.feature.settings.update.ApkDownloader
import tv.weltavia.app.feature.settings.update.AppUpdateManager
import tv.weltavia.app.feature.settings.update.DownloadState
import tv.weltavia.stub.StubServer

/**
 * App update: check from settings, the dialog, the APK download over the stub's HTTPS
 * (trusted through the javax.net.ssl.trustStore settings, not code), verification and the installer;
 * the update offered from the bootstrap over the startup error page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UpdateTest {
    @After
    fun unpublish() = synchronized(stub.state) { stub.state.update = published }

    @Test
    fun checkForUpdateThenDownloadVerifyAndInstallTheApk() {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        app.click("我的")
        app.waitText("设置")
        app.click("设置")
        app.click("检查更新")
        // With nothing published yet, the check must report the app as current, so the offer that
        // follows can only come from the 10003 record published next.
        app.until("no update") { ShadowToast.getTextOfLatestToast() == "已是最新版本" }

        stub.publishUpdate(10003, "1.0.3", notes = "修复了播放卡顿")
        app.click("检查更新")
        app.waitText("发现新版本")
        assertTrue(app.hasText("v1.0.2 → v1.0.3"))
        assertTrue(app.hasText("修复了播放卡顿"))

        app.click("立即更新")
        // The APK comes over the stub's HTTPS, so the wait for the install button is allowed up to
        // 30 seconds.
        app.waitText("立即安装", seconds = 30)
        val manager: AppUpdateManager = app.singleton("appUpdateManagerProvider")
        // lastRequested is the record the manager was asked to fetch. Its URL, size and hash are
        // compared with the file actually left in cacheDir/updates.
        val info = manager.lastRequested!!
        assertTrue(info.apkUrl.startsWith(stub.httpsBaseUrl!!))
        val apk = File(app.activity.cacheDir, "updates/v10003.apk")
        assertEquals(info.apkSize, apk.length())
        assertEquals(info.apkSha256, ApkDownloader.sha256(apk))

        // installing unknown apps is not allowed yet: the system page that allows it is opened, once
        val shadowActivity = shadowOf(app.activity)
        // generateSequence drains every start recorded so far and stops at the first null. The
        // single-element check therefore also proves that nothing else was started.
        val started = generateSequence { shadowActivity.nextStartedActivity }.toList()
        assertEquals(listOf(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), started.map { it.action })
        assertEquals("package:tv.weltavia.app", started.single().dataString)
        assertEquals("请允许「安装未知应用」后返回继续", ShadowToast.getTextOfLatestToast())

        // allowed there, back in the app: the installer is started with the verified package
        shadowOf(app.activity.packageManager).setCanRequestPackageInstalls(true)
        // A pause then resume mimics coming back from the system page. idle lets the app react to
        // the resume before the next start is read.
        app.controller.pause().resume()
        app.idle()
        val install = shadowActivity.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The package is handed over as a FileProvider content URI for the updates folder, and the
        // installer is granted read permission on it.
        assertEquals("content://tv.weltavia.app.fileprovider/updates/v10003.apk", install.dataString)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun forcedUpdateFromTheBootstrapOverTheStartupErrorPage() {
        stub.publishUpdate(10003, "1.0.3", force = true)
        // the site API refuses the app's envelope; the signed bootstrap document is still served
        stub.masterKey = "another key"
        try {
            val app = AppDriver.launch()
            // The wait is long because the update page appears only after startup has failed
            // against the site API.
            app.waitText("需要更新后继续使用", seconds = 40)
            assertTrue(app.hasText("重试"))
            assertFalse(app.hasText("以后再说"))
            assertTrue(app.hasText("立即更新"))
        } finally {
            // Restored in finally, so a failed wait does not leave the changed key behind for the
            // other test on this shared stub.
            stub.masterKey = StubServer.DEFAULT_MASTER_KEY
        }
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })
        private val published = stub.state.update

        @BeforeClass @JvmStatic
        fun startStub() {
            stub.start()
            val trustStore = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
            stub.writeTrustStore(trustStore)
            // These properties are JVM-wide and affect default SSL contexts created afterwards.
            // The password must match the one the trust store was written with.
            System.setProperty("javax.net.ssl.trustStore", trustStore.path)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            AppDriver.pointAt(stub)
            AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** The rules under the update jobs: the decision and the APK check (plain JVM). */
class UpdateRulesTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Builds a record through AndroidUpdateInfo.parse from version_code (sent as a string),
     * apk_url, force and an optional min_version_code. parse can return null, as the plain-http
     * case shows.
     */
    private fun record(code: Long, force: String = "N", min: Long? = null, url: String = "https://h.example/a.apk") =
        AndroidUpdateInfo.parse(
            kotlinx.serialization.json.buildJsonObject {
                put("version_code", kotlinx.serialization.json.JsonPrimitive(code.toString()))
                put("apk_url", kotlinx.serialization.json.JsonPrimitive(url))
                put("force", kotlinx.serialization.json.JsonPrimitive(force))
                if (min != null) put("min_version_code", kotlinx.serialization.json.JsonPrimitive(min))
            },
        )

    @Test
    fun updateDecisionIsForceOptionalOrNone() {
        assertTrue(record(10003, force = "Y")!!.decide(10002) is UpdateDecision.Force)
        assertTrue(record(10003)!!.decide(10002) is UpdateDecision.Optional)
        assertEquals(UpdateDecision.None, record(10002)!!.decide(10002))
        assertEquals(UpdateDecision.None, record(10003, force = "Y")!!.decide(10003))
        // below the minimum: forced even though the record itself is not forced
        assertTrue(record(10003, min = 10003)!!.decide(10002) is UpdateDecision.Force)
        // only https packages are offered
        assertNull(record(10003, url = "http://h.example/a.apk"))
        // site info and bootstrap: the newer record, with the strictest minimum of both
        val newest = AndroidUpdateInfo.newest(record(10004), record(10003, min = 10003))!!
        assertEquals(10004L, newest.versionCode)
        assertTrue(newest.decide(10002) is UpdateDecision.Force)
        assertNull(AndroidUpdateInfo.newest(null, null))
    }

    @Test
    fun apkIsKeptOnlyWhenItsHashOrSizeMatches() = runBlocking {
        val stub = StubServer(port = 0, httpsPort = -1).start()
        try {
            stub.publishUpdate(10003, "1.0.3")
            val url = stub.baseUrl + "/app/weltavia-1.0.3.apk"
            val client = OkHttpClient()
            // The reference bytes are fetched directly, so the expected hash and size describe
            // exactly what the downloader will receive.
            val bytes = client.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }
            val sha = tmp.newFile("ref").apply { writeBytes(bytes) }.let(ApkDownloader::sha256)
            val info = AndroidUpdateInfo(10003, "1.0.3", null, url, sha, bytes.size.toLong(), "", false)
            val downloader = ApkDownloader(client)
            val dir = tmp.newFolder("updates")
            // A leftover older package. The failed download below must remove it along with its
            // own file, which leaves the folder empty.
            File(dir, "v10002.apk").writeText("old")

            val tampered = downloader.download(info.copy(apkSha256 = "0".repeat(64)), dir)
            assertTrue((tampered as DownloadState.Failed).message.startsWith("安装包校验失败"))
            assertEquals(emptyList<String>(), dir.list()!!.toList())

            // With no hash to compare, size is the only check, and a size one byte over the real
            // length must fail.
            val short = downloader.download(info.copy(apkSha256 = null, apkSize = bytes.size + 1L), dir)
            assertTrue(short is DownloadState.Failed)

            val states = ArrayList<DownloadState>()
            // The callback collects progress. Exactly Running(0f, 0L) then Verifying are expected,
            // so no later Running update may be reported for this download.
            val ready = downloader.download(info, dir) { states += it } as DownloadState.Ready
            assertEquals(listOf(DownloadState.Running(0f, 0L), DownloadState.Verifying), states)
            assertEquals(File(dir, "v10003.apk"), ready.file)
            assertTrue(ready.file.readBytes().contentEquals(bytes))

            // a verified package already on disk is used without downloading again
            assertEquals(ready, downloader.download(info.copy(apkUrl = "https://unreachable.invalid/a.apk"), dir))
        } finally {
            stub.stop()
        }
    }
}
