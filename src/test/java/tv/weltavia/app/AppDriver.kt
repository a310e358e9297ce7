package tv.weltavia.app

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.stub.StubServer

/**
 * Drives [MainActivity] under Robolectric the way a person would: reads the Compose semantics tree
 * for text, clicks and types through its actions, and lets the main looper run until the screen shows
 * what is waited for. [pointAt] aims the app's settings at a [StubServer] before the app starts.
 */
class AppDriver(val controller: ActivityController<MainActivity>) {
    val activity: MainActivity get() = controller.get()

    /** Runs the main looper for [ms] of its clock (frames, posted coroutines). */
    fun idle(ms: Long = 50) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        // Robolectric never draws the window, and Compose measures/lays out most changes (a lazy list's new items
        // included) only when drawn: lay out here, as compose-ui-test's waitForIdle does
        roots.filter { it.view.isAttachedToWindow && ownedByActivity(it.view.context) }.forEach { it.measureAndLayoutForTest() }
    }

    /** Waits (real time: network answers come from other threads) until [cond] holds. */
    fun until(what: String, seconds: Int = 20, cond: () -> Boolean) {
        repeat(seconds * 50) {
            idle()
            if (runCatching(cond).getOrDefault(false)) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; screen: ${texts()}; ${diagnostics()}")
    }

    fun waitText(text: String, seconds: Int = 20) = until("'$text'", seconds) { hasText(text) }

    fun hasText(text: String): Boolean = texts().any { it.contains(text) }

    /** Every text, field content and content description on screen, in tree order. */
    fun texts(): List<String> = nodes().flatMap { labels(it) }

    /** Clicks the nearest clickable node that holds [text] (exactly, else as a part). */
    fun click(text: String) {
        val all = nodes()
        val hit = all.firstOrNull { n -> labels(n).any { it == text } }
            ?: all.firstOrNull { n -> labels(n).any { it.contains(text) } }
            ?: throw AssertionError("no '$text' on screen: ${texts()}")
        var n: SemanticsNode? = hit
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        val action = n?.config?.getOrNull(SemanticsActions.OnClick)?.action ?: throw AssertionError("'$text' is not clickable")
        action()
        idle()
    }

    /** The first node on screen that holds [text] (exactly, else as a part): for long presses, swipes and scrolls. */
    fun node(text: String): SemanticsNode = nodes().let { all ->
        all.firstOrNull { n -> labels(n).any { it == text } } ?: all.firstOrNull { n -> labels(n).any { it.contains(text) } }
    } ?: throw AssertionError("no '$text' on screen: ${texts()}")

    /** Types [value] into the [index]-th text field on screen. */
    fun type(value: String, index: Int = 0) {
        val fields = nodes().filter { it.config.getOrNull(SemanticsActions.SetText) != null }
        val field = fields.getOrNull(index) ?: throw AssertionError("no text field $index: ${texts()}")
        field.config[SemanticsActions.SetText].action!!(AnnotatedString(value))
        idle()
    }

    /** Drags a finger across the window in [steps] moves, in window pixels (pull-to-refresh, scrolling a list). */
    fun swipe(x0: Float, y0: Float, x1: Float, y1: Float, steps: Int = 12) {
        val root = activity.window.decorView
        val down = android.os.SystemClock.uptimeMillis()
        for (i in 0..steps + 1) {
            val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; steps + 1 -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
            val f = i.coerceAtMost(steps).toFloat() / steps
            val e = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0)
            root.dispatchTouchEvent(e)
            e.recycle()
            idle(16)
        }
        idle()
    }

    /** What a person does first: skips the splash ad when one shows, then closes the site notice over home. */
    fun closeStartupLayers() {
        until("the site notice") {
            if (texts().any { it.startsWith("跳过 ") }) click("跳过")
            hasText("我知道了")
        }
        click("我知道了")
    }

    /** A singleton of the app's committed component, read through its provider field (e.g. "sessionManagerProvider"). */
    @Suppress("UNCHECKED_CAST")
    fun <T> singleton(providerField: String): T {
        val component = (activity.application as WeltaViaApplication).generatedComponent()
        val field = component.javaClass.getDeclaredField(providerField).apply { isAccessible = true }
        return (field.get(component) as javax.inject.Provider<*>).get() as T
    }

    /** Signs in through the app's own session (AuthRepository.loginByUsername), as the login page does. */
    fun loginAs(username: String, password: String) {
        val auth: AuthRepository = singleton("sessionManagerProvider")
        runBlocking(Dispatchers.IO) { auth.loginByUsername(username, password) }
        idle()
    }

    /** Draws the window into a PNG (Robolectric's native graphics). */
    fun screenshot(file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun ownedByActivity(context: Context): Boolean =
        generateSequence(context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }

    private fun labels(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(n.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun nodes(): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out += n
            n.children.forEach(::walk)
        }
        // the activity's content, then dialogs and popups (each has a window of its own)
        roots.filter { it.view.isAttachedToWindow && ownedByActivity(it.view.context) }
            .sortedBy { it.view.rootView != activity.window.decorView }
            .forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    companion object {
        /** Appended to a timeout's message (e.g. what the stub was asked). */
        var diagnostics: () -> String = { "" }

        private val roots = java.util.Collections.newSetFromMap(java.util.WeakHashMap<ViewRootForTest, Boolean>())

        init {
            ViewRootForTest.onViewCreatedCallback = { roots += it }
        }

        /** Creates, starts and resumes [MainActivity]; the app's startup then runs against the stub. */
        fun launch(intent: android.content.Intent? = null): AppDriver {
            warmNativeGraphics()
            resumeComposeDispatcher()
            return AppDriver(Robolectric.buildActivity(MainActivity::class.java, intent).setup())
        }

        /** Starts [stub], points the app at it and names its calls when a wait times out. */
        fun serve(stub: StubServer) {
            stub.start()
            pointAt(stub)
            diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        /** Points the app's settings (di/AppModule) at [stub]; call before the application is created. */
        fun pointAt(stub: StubServer) {
            System.setProperty("weltavia.baseUrls", stub.baseUrl)
            System.setProperty("weltavia.masterKey", stub.masterKey)
            System.setProperty("weltavia.bootstrapUrls", stub.bootstrapUrl)
            System.setProperty("weltavia.bootstrapPublicKeys", stub.bootstrapPublicKey)
        }

        /**
         * Robolectric's native graphics set up their JNI tables on first use. Done first by an image decode on one of
         * the app's own threads, while a failed read has an exception pending there, that aborts the JVM ("Class not
         * found: java/nio/FloatBuffer"): do it here, on the main thread, before the app starts.
         */
        private fun warmNativeGraphics() = runCatching {
            val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
            android.graphics.BitmapFactory.decodeByteArray(png, 0, png.size).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(16))
        }

        /**
         * Compose's process-wide main dispatcher remembers that it has posted its work; Robolectric drops what is
         * still queued when a test ends, so the next test's work would wait for a post that never runs. Clear the
         * flags and post once more.
         */
        private fun resumeComposeDispatcher() {
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch").forEach {
                AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true }.setBoolean(dispatcher, false)
            }
            dispatcher.dispatch(EmptyCoroutineContext, Runnable {})
        }
    }
}
