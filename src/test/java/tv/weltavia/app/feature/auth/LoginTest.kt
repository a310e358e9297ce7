/*
 * Robolectric tests of the login flow: LoginJobsTest drives the whole app through AppDriver
 * against one StubServer per class, while LoginRulesTest calls LoginViewModel, QrFrameAnalyzer,
 * QrDecoder, DataStoreSessionStore and LoginNoticeCenter directly. The two top-level helpers feed
 * both classes: qrBitmap draws a QR code with ZXing and frameOf turns a bitmap into a one-plane
 * ImageProxy, so a QR reaches the analyzer without a camera. The stub's apiCalls and
 * trackerBatches record what the app sent, and the tests read the SessionStore singleton to see
 * what was saved. Writes to the remembered account land asynchronously, so tests that check them
 * poll the preferences file or DataStore until the value appears.
 */
package tv.weltavia.app.feature.auth

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavControllerViewModel
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.session.AesGcmSecretCipher
import tv.weltavia.app.core.data.session.DataStoreSessionStore
import tv.weltavia.app.core.data.session.ExpireReason
import tv.weltavia.app.core.data.session.RememberedAccount
import tv.weltavia.app.core.data.session.SessionManager
import tv.weltavia.app.core.data.session.SessionStore
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.stub.StubServer

/**
 * The login jobs from the app's start against the stub: password login with "remember me", the account-credential
 * QR by camera (up to the camera, then a frame through the analyzer) and from the gallery, and the expiry notice.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginJobsTest {
    @Test
    fun passwordLoginChecksTheFieldsRemembersTheAccountEncryptedAndReturnsToMine() {
        val app = openLoginFromMine()
        // The count taken before the empty submit lets the check after it prove that failed
        // validation sends no login request.
        val logins = stub.apiCalls.count { it == "login/username" }
        // Submitting with both fields empty must show the two per-field messages from validate
        // without reaching the server.
        app.click("登录 / 注册")
        app.waitText("请输入用户名")
        assertTrue(app.hasText("请输入密码"))
        assertEquals(logins, stub.apiCalls.count { it == "login/username" })

        app.type("demo", 0)
        app.type("wrong-pass", 1)
        app.click("登录 / 注册")
        // The wrong password has to come back as the server's own error toast, not as a local
        // validation message.
        app.until("the server's error") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }

        // Only the password is retyped; the user name from the failed attempt stays in its field.
        app.type("demo123", 1)
        app.click("登录 / 注册")
        app.waitText("演示用户") // back on the mine page, signed in
        // The store is the app's own singleton, so the check sees what the login actually saved,
        // returned decrypted.
        val store: SessionStore = app.singleton("sessionStoreProvider")
        assertEquals(RememberedAccount("username", "demo", "demo123"), store.rememberedAccount())
        // DataStore keeps its files under files/datastore; single fails the test unless exactly
        // one file has the cb_session_ prefix.
        val file = File(app.activity.filesDir, "datastore").listFiles()!!.single { it.name.startsWith("cb_session_") }
        var onDisk = "" // read once: a later write's move deletes the file before putting the new one in place
        // ISO-8859-1 maps every byte to one char, so the binary protobuf reads without decoding
        // errors and substring checks match byte for byte; the poll allows up to 60 seconds.
        app.until("the account stored", 60) { "remembered_account_enc" in String(file.readBytes(), Charsets.ISO_8859_1).also { onDisk = it } }
        // The key name is present while the plaintext password is not, which shows the value was
        // written encrypted.
        assertFalse("demo123" in onDisk)
        // Events are sent in batches later, so the test waits until some batch received by the
        // stub contains a login event.
        app.until("the login tracked") { stub.trackerBatches.any { "\"event\":\"login\"" in it.toString() } }
    }

    @Test
    fun scanRunsUpToTheCameraAndAFrameOfTheCredentialQrLogsIn() {
        val app = openLoginFromMine()
        app.click("账号凭证登录")
        app.click("扫描账号凭证二维码")
        // the overlay asks for the camera; the person allows it
        val ask = shadowOf(app.activity).lastRequestedPermission
        // The overlay must ask for the camera permission alone; the shadow keeps the last request
        // so the test can answer it.
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        // The grant is recorded in the shadow application first, so later permission checks pass,
        // then the result is delivered by hand as the system would after its dialog.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.CAMERA)
        app.activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        app.waitText("无法打开相机") // Robolectric has no camera
        // Leaving the camera overlay returns to the login screen before the frame is fed in.
        app.activity.onBackPressedDispatcher.onBackPressed()

        // what the camera would hand the analyzer: a frame of the credential QR the mine page shows
        val vm = screenModel<LoginViewModel>(app)
        // The analyzer gets the view model's submitCredential as its callback, so a decoded frame
        // drives the same path a live camera would; the milli: prefix is one extractCredential
        // strips.
        QrFrameAnalyzer(vm::submitCredential).analyze(frameOf(qrBitmap("milli:" + stub.qrCredential("demo"))))
        app.waitText("演示用户")
        // A QR login is remembered with type qr rather than username.
        assertEquals("qr", app.singleton<SessionStore>("sessionStoreProvider").rememberedAccount()?.type)
    }

    @Test
    fun aQrImageFromTheGalleryLogsInAndReturnsToTheDetail() {
        // The detail is reached through search, and pressing 追剧 without a session opens the login
        // page in front of it.
        val app = AppDriver.launch()
        app.closeStartupLayers()
        app.click("雾城疑案")
        app.waitText("推荐搜索")
        app.type("龙脉")
        app.until("the suggestion") { "龙脉少年" in app.texts() }
        app.click("龙脉少年")
        app.waitText("分享")
        app.click("追剧") // needs a login
        app.waitText("账号凭证登录")
        app.click("账号凭证登录")

        // The credential QR is written as a PNG into the cache so that its file Uri can serve as
        // the gallery's pick.
        val image = File(app.activity.cacheDir, "credential.png")
        image.outputStream().use { qrBitmap("milli:" + stub.qrCredential("viewer")).compress(Bitmap.CompressFormat.PNG, 100, it) }
        app.click("从相册选择凭证图片")
        // The picker launch is taken from the shadow and answered with RESULT_OK and the file's
        // Uri, as a gallery would.
        val pick = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The login must decode the image, call the stub and pop back, so the wait ends once the
        // detail shows and the login entry is gone.
        app.until("the detail again", 40) { app.hasText("分享") && !app.hasText("账号凭证登录") }
        val store: SessionStore = app.singleton("sessionStoreProvider")
        assertEquals("viewer", store.snapshot().username)
        assertEquals("qr", store.rememberedAccount()?.type)
    }

    @Test
    fun anExpiredLoginShowsTheNoticeOnTheLoginPageUntilDismissed() {
        val app = openLoginFromMine()
        app.type("demo", 0)
        app.type("demo123", 1)
        app.click("记住账号和密码") // not remembered: no silent relogin
        app.click("登录 / 注册")
        app.waitText("演示用户")
        val store: SessionStore = app.singleton("sessionStoreProvider")
        // The token is expired only at the stub, so the app learns of it on its next request that
        // needs a session.
        assertTrue(stub.expireToken(store.snapshot().token))

        app.click("首页")
        app.click("我的") // the mine page asks the server again
        // With nothing remembered there is no silent relogin, so the mine page shows the
        // NoRememberedAccount message.
        app.waitText(ExpireReason.NoRememberedAccount.message)
        app.click("去登录")
        app.waitText("关闭提示")
        // The notice is carried onto the login page, where it shows above the password form.
        assertTrue(app.hasText("账号密码登录"))
        app.click("关闭提示")
        app.until("the notice gone") { !app.hasText("关闭提示") }
        // The notice is held in the LoginNoticeCenter singleton; dismissing it clears the reason,
        // so it will not show again on a later visit.
        val center: LoginNoticeCenter = app.singleton("loginNoticeCenterProvider")
        assertEquals(null, center.reason.value)
    }

    /**
     * Each caller gets a fresh cold start, with the startup layers closed and the password login
     * page opened from the mine tab.
     */
    private fun openLoginFromMine(): AppDriver {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        app.click("我的")
        app.waitText("去登录")
        app.click("去登录")
        app.waitText("账号密码登录")
        return app
    }

    /** The view model of the screen on top (the navigation entries keep theirs in the activity's store). */
    private inline fun <reified T> screenModel(app: AppDriver): T {
        // Exactly one NavControllerViewModel must be among the activity's view models; its private
        // viewModelStores map, read by reflection, holds a store per back-stack entry.
        val nav = app.activity.viewModelStore.keys().map { app.activity.viewModelStore[it] }.filterIsInstance<NavControllerViewModel>().single()
        @Suppress("UNCHECKED_CAST")
        val stores = NavControllerViewModel::class.java.getDeclaredField("viewModelStores").apply { isAccessible = true }
            .get(nav) as Map<String, ViewModelStore>
        // The stores of all entries are flattened together, and single fails the test if no entry
        // or more than one holds a T.
        return stores.values.flatMap { s -> s.keys().map { s[it] } }.filterIsInstance<T>().single()
    }

    companion object {
        /**
         * Port 0 asks the system for a free port; the probe socket is closed again before the stub
         * binds that port, and every test in the class shares the stub.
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

/**
 * The rules the login jobs rest on: the credential a QR carries, the form checks, the frame analyzer and the image decoder,
 * remember-me, the notice.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginRulesTest {
    /**
     * A tracker that drops every event, so view models built here send nothing.
     */
    private val tracker = object : Tracker {
        override fun track(event: String, payload: Map<String, Any?>) = Unit
        override suspend fun flush() = Unit
    }

    @Test
    fun theCredentialIsTakenFromWhatTheMinePageShowsOrALinkAndTheFormIsChecked() {
        // A credential comes from text after the milli: prefix, from bare text trimmed of
        // whitespace, or from a URL's qr or credential query parameter, with + decoded to a space.
        assertEquals("qr_1a2b", LoginViewModel.extractCredential("milli:qr_1a2b"))
        assertEquals("qr_1a2b", LoginViewModel.extractCredential("  qr_1a2b\n"))
        assertEquals("a b", LoginViewModel.extractCredential("https://site.example/login?from=app&qr=a+b#top"))
        assertEquals("c", LoginViewModel.extractCredential("http://site.example/?credential=c&code=d"))
        // Each input here must yield null: empty text, the bare prefix, a URL without the
        // parameter, an empty code parameter even when qr follows, a broken percent escape, and
        // 513 characters; the input doubles as the failure message.
        listOf("", "milli:", "https://site.example/login", "https://site.example/?code=&qr=x", "https://site.example/?qr=100%", "x".repeat(513))
            .forEach { assertNull(it, LoginViewModel.extractCredential(it)) }

        // validate returns the name message and the password message, each null when valid; names
        // of 1 and 12 characters and passwords of 5 and 21 fail the 2-11 and 6-20 ranges.
        assertEquals(null to null, LoginViewModel.validate("demo", "demo123"))
        assertEquals("请输入用户名" to "请输入密码", LoginViewModel.validate("", ""))
        assertEquals("用户名允许 2-11 位字符" to "密码允许 6-20 位字符", LoginViewModel.validate("d", "12345"))
        assertEquals("用户名允许 2-11 位字符" to "密码允许 6-20 位字符", LoginViewModel.validate("d".repeat(12), "1".repeat(21)))
    }

    @Test
    fun theAnalyzerReportsTheFirstReadableFrameOnceAndClosesEveryFrame() {
        val results = mutableListOf<String>()
        var closed = 0
        val analyzer = QrFrameAnalyzer { results += it }
        val blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The blank frame decodes to nothing and is still closed.
        analyzer.analyze(frameOf(blank) { closed++ })
        // With padding 16 each row of the 300-pixel QR is 316 bytes, so a decode only succeeds if
        // the analyzer steps rows by the row stride.
        analyzer.analyze(frameOf(qrBitmap("milli:abc"), padding = 16) { closed++ })
        // Not reported: the analyzer already has its one result.
        analyzer.analyze(frameOf(qrBitmap("milli:def")) { closed++ })
        assertEquals(listOf("milli:abc"), results)
        // close runs on all three frames, readable or not.
        assertEquals(3, closed)
        // reset lets the analyzer report one more result.
        analyzer.reset()
        analyzer.analyze(frameOf(qrBitmap("milli:def")))
        assertEquals(listOf("milli:abc", "milli:def"), results)
    }

    @Test
    fun theGalleryDecoderReadsLargeAndInvertedImagesAndNothingElse() {
        val context = RuntimeEnvironment.getApplication()
        // The code is scaled to 3400 pixels without filtering, so its modules keep hard edges, and
        // must still decode when read through a file Uri.
        val large = Bitmap.createScaledBitmap(qrBitmap("milli:big"), 3400, 3400, false)
        val file = File(context.cacheDir, "large.png").apply { outputStream().use { large.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        assertEquals("milli:big", QrDecoder.decodeImage(context, Uri.fromFile(file)))

        val qr = qrBitmap("milli:inv")
        val inverted = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
            .map { it xor 0xFFFFFF }.toIntArray()
        assertEquals("milli:inv", QrDecoder.decodeBitmap(Bitmap.createBitmap(inverted, qr.width, qr.height, Bitmap.Config.ARGB_8888)))

        val text = File(context.cacheDir, "note.txt").apply { writeText("not an image") }
        // A file that is not an image yields null rather than an exception.
        assertNull(QrDecoder.decodeImage(context, Uri.fromFile(text)))
    }

    @Test
    fun aRememberedAccountIsStoredEncryptedAndFillsTheFormAfterARestart() {
        // A new temporary directory per run keeps this DataStore file apart from any other test's.
        val file = File(java.nio.file.Files.createTempDirectory("rules").toFile(), "session.preferences_pb")
        val first = Opened(file)
        first.store.setRememberedAccount(RememberedAccount("username", "demo", "demo123"))
        // the new value is seen before its file has been moved into place (the move deletes the older file first)
        val onDisk = runBlocking {
            withTimeout(60_000) { // each write syncs the file to disk, slow on a busy one
                var text = ""
                // The wait ends once the key name shows in the raw bytes; a read that fails while
                // the file is being replaced counts as empty and is retried after 10 ms.
                while (ACCOUNT.name !in text) {
                    delay(10)
                    text = runCatching { String(file.readBytes(), Charsets.ISO_8859_1) }.getOrDefault("")
                }
                text
            }
        }
        // The key is in the file but the password is not.
        assertFalse("demo123" in onDisk)
        // Cancelling the first instance's scope lets a second DataStore open the same file, since
        // two active instances may not share one file.
        first.close()

        val again = Opened(file)
        // Reopening stands in for a restart: a new cipher over the same store still decrypts the
        // account.
        assertEquals(RememberedAccount("username", "demo", "demo123"), again.store.rememberedAccount())
        val form = model(again.store).state.value
        // A new view model fills the password form from the remembered account.
        assertEquals(Triple(LoginMode.Password, "demo", "demo123"), Triple(form.mode, form.username, form.password))
        // The ciphertext is kept so the wait below can tell when the qr account has replaced it.
        val stored = runBlocking { again.data.data.first()[ACCOUNT] }
        again.store.setRememberedAccount(RememberedAccount("qr", "qr_1a2b"))
        // A remembered qr account opens the form in credential mode.
        assertEquals(LoginMode.Credential, model(again.store).state.value.mode)

        // a stored value that no longer decrypts is dropped; the write above is awaited by reading afresh each time,
        // as a DataStore collector that starts while a write is under way can miss it
        runBlocking {
            withTimeout(60_000) { while (again.data.data.first()[ACCOUNT] == stored) delay(10) }
            // The value is overwritten with a string the cipher cannot open.
            again.data.edit { it[ACCOUNT] = "bm90IGEgY2lwaGVy" }
        }
        again.close()
        // Opening again with that value gives null instead of an error.
        assertNull(Opened(file).store.rememberedAccount())
    }

    @Test
    fun theNoticeFollowsTheSessionsExpiryAndIsDismissed() {
        val file = File(java.nio.file.Files.createTempDirectory("rules").toFile(), "notice.preferences_pb")
        val store = Opened(file).store
        // One function passed to the manager always throws IOException, so any relogin fails as if
        // offline; the other always returns 0.
        val session = SessionManager(store, { throw IOException("offline") }, { 0L })
        // Unconfined starts the center's work at once on the calling thread, so reason changes can
        // be checked right after each call.
        val center = LoginNoticeCenter(session, CoroutineScope(Dispatchers.Unconfined))
        // Signing in writes a logged-in snapshot straight through the store.
        fun signIn(token: String) = store.update { it.copy(token = token, userId = "42", hasLogin = true) }

        signIn("U_a")
        assertFalse(session.recoverFromTokenExpired("U_a_42")) // nothing remembered to sign in again with
        // Failed recovery both signs the user out and publishes the reason.
        assertEquals(ExpireReason.NoRememberedAccount, center.reason.value)
        assertFalse(store.snapshot().hasLogin)
        val vm = model(store, session, center)
        // A view model created after the expiry still picks up the pending reason.
        assertEquals(ExpireReason.NoRememberedAccount, vm.state.value.expireReason)
        vm.dismissNotice()
        assertNull(vm.state.value.expireReason)
        // Dismissing through the view model clears the shared center as well.
        assertNull(center.reason.value)

        session.recoverFromTokenExpired("U_a_42") // already signed out: no notice
        assertNull(center.reason.value)
        signIn("U_b")
        session.onReloginExhausted()
        // Once relogins are exhausted the reason becomes KickedByOtherDevice.
        assertEquals(ExpireReason.KickedByOtherDevice, center.reason.value)
        runBlocking { session.logout() }
        // Logging out clears a pending notice.
        assertNull(center.reason.value)
    }

    /**
     * The defaults build an offline session manager and a notice center over the given store, so a
     * test passes only the parts it checks.
     */
    private fun model(
        store: SessionStore,
        session: SessionManager = SessionManager(store, { throw IOException("offline") }, { 0L }),
        center: LoginNoticeCenter = LoginNoticeCenter(session, CoroutineScope(Dispatchers.Unconfined)),
    ) = LoginViewModel(session, store, center, tracker)

    /** The session store over a DataStore of [file]; [close] lets the file be opened again. */
    private class Opened(file: File) {
        // One SupervisorJob is the parent of both scopes, so close cancels DataStore and the
        // session store together and waits for them before the file is used again.
        private val job = SupervisorJob()
        val data = PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + job)) { file }
        // The cipher is built from the same DataStore that the store writes into.
        val store: SessionStore = DataStoreSessionStore(data, AesGcmSecretCipher.fromStore(data), CoroutineScope(Dispatchers.IO + job))
        fun close() = runBlocking { job.cancelAndJoin() }
    }

    private companion object {
        /**
         * The key of the encrypted remembered account; its name is what the polls look for in the
         * raw file.
         */
        val ACCOUNT = stringPreferencesKey("remembered_account_enc")
    }
}

/** A QR code of [text], black on white, as ZXing draws it. */
private fun qrBitmap(text: String, size: Int = 300): Bitmap {
    // encode gives a size×size matrix of modules; pixel index it maps to column it % size and row
    // it / size, so with size 300 index 301 is column 1, row 1.
    val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (m[it % size, it / size]) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}

/** A camera frame (its Y plane, rows [padding] bytes longer than the width) of [bitmap]. */
private fun frameOf(bitmap: Bitmap, padding: Int = 0, onClose: () -> Unit = {}): ImageProxy {
    val w = bitmap.width
    val h = bitmap.height
    // Each row is width plus padding bytes, for example 300 + 16 = 316, with the padding bytes
    // left at zero.
    val stride = w + padding
    val y = ByteArray(stride * h)
    for (r in 0 until h) for (c in 0 until w) {
        val p = bitmap.getPixel(c, r)
        // Luma by the weights 299, 587 and 114 in thousandths; white gives 255000 / 1000 = 255,
        // which is stored as the signed byte -1.
        y[r * stride + c] = ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000).toByte()
    }
    // Only the Y plane is supplied, one byte per pixel.
    val plane = object : ImageProxy.PlaneProxy {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
    }
    return object : ImageProxy {
        /**
         * close calls onClose so a test can count closed frames.
         */
        override fun close() = onClose()
        override fun getCropRect() = Rect(0, 0, w, h)
        override fun setCropRect(rect: Rect?) = Unit
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = h
        override fun getWidth() = w
        override fun getPlanes() = arrayOf(plane)
        /**
         * getImageInfo throws, so any code path that calls it fails the test.
         */
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage(): Image? = null
    }
}
