package tv.weltavia.app.feature.detail

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowChoreographer
import tv.weltavia.app.AppDriver

/** What the detail tests do as a person on top of [AppDriver]: open a title by its deep link, start it, touch the player. */
object DetailDriver {
    /** Opens `bayapp://detail/…` from a cold start (the site notice is dismissed) and waits for the title. */
    fun open(link: String, title: String): AppDriver {
        val app = AppDriver.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))).also { opened = it }
        app.closeStartupLayers()
        app.waitText(title)
        return app
    }

    /** The activity [open] started last. */
    var opened: AppDriver? = null

    /**
     * Closes the page [open] started, as a person leaving the app: the player's spinner would otherwise go on animating
     * after the test, on the main thread the next test shares, and keep that test's start from ever settling (each
     * frame moves Robolectric's clock on by itself). The frames are held while it closes.
     */
    fun close() {
        val app = opened ?: return
        opened = null
        ShadowChoreographer.setPaused(true)
        try {
            app.controller.pause().stop().destroy()
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    /** [start], then waits until the time runs. */
    fun play(app: AppDriver, duration: String) {
        start(app)
        untilPlaying(app, duration)
    }

    /** Presses play, answers the cellular prompt and skips the pre-roll if they come. */
    fun start(app: AppDriver) {
        app.click("播放")
        answerCellular(app)
        app.until("pre-roll") { app.hasText("跳过") || app.hasText("暂停") }
        if (app.hasText("跳过")) app.click("跳过")
    }

    /** Waits for the cellular prompt or what comes after it (the pre-roll, the video) and answers 继续 if it asks. */
    fun answerCellular(app: AppDriver) {
        app.until("the cellular prompt or the pre-roll") { "继续" in app.texts() || app.hasText("跳过") || app.hasText("暂停") }
        if ("继续" in app.texts()) app.click("继续")
    }

    /** Waits until the position runs (past 0:00) on a clip of [duration] ("45:00"), showing the controls when hidden. */
    fun untilPlaying(app: AppDriver, duration: String) = app.until("playback of $duration") {
        showControls(app)
        app.texts().any { it.endsWith(" / $duration") && !it.startsWith("0:00 ") }
    }

    /** The player's box in window pixels: 16:9 above the danmaku bar, or the whole window when there is no bar (fullscreen, short drama). */
    private fun playerBounds(app: AppDriver): Rect {
        val all = nodes(app)
        val root = all.first().boundsInWindow
        val bar = all.firstOrNull { n -> labels(n).any { it == "关闭弹幕" || it == "开启弹幕" } } ?: return root
        val bottom = bar.boundsInWindow.top - 4 * app.activity.resources.displayMetrics.density
        return Rect(root.left, bottom - root.width * 9 / 16, root.right, bottom)
    }

    /** Taps the middle of the video (shows or hides the controls). */
    fun tapPlayer(app: AppDriver) = tapPlayerAt(app, Offset(0.5f, 0.5f))

    /** Taps the video at [at] (fractions of its box). */
    fun tapPlayerAt(app: AppDriver, at: Offset) {
        val b = playerBounds(app)
        gesture(app, listOf(Offset(b.left + b.width * at.x, b.top + b.height * at.y)))
    }

    /**
     * Shows the player's controls if they have hidden themselves (and lets surfaces appear). A tap counts once the
     * double-tap timeout has passed, which Compose waits for on the real clock: wait for the controls before going on.
     */
    fun showControls(app: AppDriver) {
        VideoHost.attachSurfaces(app.activity)
        if (controlsShown(app)) return
        // paused, the play button sits in the middle: tap above it
        if ("播放" in app.texts()) tapPlayerAt(app, Offset(0.5f, 0.25f)) else tapPlayer(app)
        app.until("the controls", 5) { controlsShown(app) }
    }

    private fun controlsShown(app: AppDriver) = app.hasText("全屏") || app.hasText("退出全屏")

    /**
     * Drags over the video from [from] to [to] (fractions of its box; the left half upwards is brightness) and returns
     * what the screen showed before the finger lifted.
     */
    fun dragPlayer(app: AppDriver, from: Offset, to: Offset): List<String> {
        val b = playerBounds(app)
        val at = { f: Offset -> Offset(b.left + b.width * f.x, b.top + b.height * f.y) }
        var shown = emptyList<String>()
        gesture(app, (0..10).map { i -> at(from + (to - from) * (i / 10f)) }) { shown = app.texts() }
        return shown
    }

    /** Moves the seek bar to [fraction] of the clip as an accessibility service would (Slider's set-progress action). */
    fun seekBarTo(app: AppDriver, fraction: Float) {
        val slider = nodes(app).first { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        slider.config[SemanticsActions.SetProgress].action!!(fraction)
        app.idle()
    }

    /** Down at the first point, moves through the rest, then [beforeUp], up at the last. */
    private fun gesture(app: AppDriver, points: List<Offset>, beforeUp: () -> Unit = {}) {
        val root = app.activity.window.decorView
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, p: Offset, settle: Boolean = true) {
            val e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0)
            root.dispatchTouchEvent(e)
            e.recycle()
            if (settle) app.idle(20)
        }
        // a tap lifts at once: Compose times a long press on the real clock, which a loaded machine could let pass
        send(MotionEvent.ACTION_DOWN, points.first(), settle = points.size > 1)
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it) }
        beforeUp()
        send(MotionEvent.ACTION_UP, points.last())
        app.idle(400)
    }

    /** Clicks [text] in a dialog or sheet (a window of its own), not in the page under it. */
    fun clickInDialog(app: AppDriver, text: String) {
        val node = dialogNodes(app).firstOrNull { labels(it).contains(text) } ?: throw AssertionError("no '$text' in a dialog: ${app.texts()}")
        val target = generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }
            ?: throw AssertionError("'$text' is not clickable")
        target.config[SemanticsActions.OnClick].action!!()
        app.idle()
    }

    /** Scrolls the page's list to its last item (or back to the first), as a person flinging to the bottom. */
    fun scrollToEnd(app: AppDriver, top: Boolean = false) {
        val list = nodes(app).first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null && it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount ?: 0 > 1 }
        list.config[SemanticsActions.ScrollToIndex].action!!(if (top) 0 else list.config[SemanticsProperties.CollectionInfo].rowCount - 1)
        app.idle(200)
    }

    private fun dialogNodes(app: AppDriver): List<SemanticsNode> {
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        return views.filter { it !== app.activity.window.decorView && it.isAttachedToWindow }.mapNotNull(::composeRoot).flatMap(::walk)
    }

    private fun composeRoot(v: View): ViewRootForTest? = v as? ViewRootForTest
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { composeRoot(g.getChildAt(it)) } }

    private fun walk(root: ViewRootForTest): List<SemanticsNode> {
        val out = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        walk(root.semanticsOwner.unmergedRootSemanticsNode)
        return out
    }

    private fun labels(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    /** The semantics nodes of the activity's own window (not dialogs or sheets). */
    private fun nodes(app: AppDriver): List<SemanticsNode> = walk(composeRoot(app.activity.window.decorView)!!)
}
