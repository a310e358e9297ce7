package tv.weltavia.app.feature.detail

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowChoreographer
import tv.weltavia.app.AppDriver

/** What the detail tests do as a person on top of [AppDriver]: open a title by its deep link, use its dialogs and list. */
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
