package tv.weltavia.app.feature.mine

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import tv.weltavia.app.AppDriver

/** Steps shared by the mine tests: what a person does on these screens beyond a plain tap. */
internal object MineSteps {
    /** From the app's start (site notice dismissed), optionally signed in, to the 我的 tab. */
    fun openMine(user: String? = "demo", password: String = "demo123"): AppDriver {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        if (user != null) app.loginAs(user, password)
        app.click("我的")
        return app
    }

    /** Texts in the row / group that holds [text] (its parent node's subtree). */
    fun around(app: AppDriver, text: String): List<String> {
        fun labels(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + n.children.flatMap(::labels)
        return labels(app.node(text).parent!!)
    }

    /** Taps 全部 in the header of the rail titled [title]. */
    fun openRail(app: AppDriver, title: String) {
        val header = app.node(title)
        val siblings = header.parent!!.children
        val all = siblings.drop(siblings.indexOfFirst { it.id == header.id }).first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        all.config[SemanticsActions.OnClick].action!!()
        app.idle()
    }

    /** The small dot on the 我的 tab's icon. */
    fun mineTabDot(app: AppDriver): Boolean {
        var tab: SemanticsNode = app.node("我的")
        while (tab.config.getOrNull(SemanticsActions.OnClick) == null) tab = tab.parent!!
        fun icon(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("我的") == true) n else n.children.firstNotNullOfOrNull(::icon)
        // the badge sits beside the icon in the tab's badged box
        return icon(tab)!!.parent!!.children.size > 1
    }

    fun longPress(app: AppDriver, text: String) {
        var n: SemanticsNode? = app.node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.OnLongClick) == null) n = n.parent
        (n ?: throw AssertionError("'$text' has no long press")).config[SemanticsActions.OnLongClick].action!!()
        app.idle()
    }

    /** Scrolls the list that holds [text] all the way down (or up). */
    fun scrollToEnd(app: AppDriver, text: String, up: Boolean = false) {
        var n: SemanticsNode? = app.node(text)
        while (n != null && n.config.getOrNull(SemanticsActions.ScrollBy) == null) n = n.parent
        n!!.config[SemanticsActions.ScrollBy].action!!(0f, if (up) -100_000f else 100_000f)
        app.idle(200)
    }

    /**
     * Scrolls the list that holds [anchor] down, less than a screen at a time, until [text] shows: its pages come in as
     * the end is reached (a jump to the end could pass [text] once the next page has come).
     */
    fun scrollDownTo(app: AppDriver, anchor: String, text: String) {
        var n: SemanticsNode? = app.node(anchor)
        while (n != null && n.config.getOrNull(SemanticsActions.ScrollBy) == null) n = n.parent
        val scroll = n!!.config[SemanticsActions.ScrollBy].action!!
        val step = n.boundsInWindow.height * 0.8f
        app.until("'$text'") { app.hasText(text) || run { scroll(0f, step); false } }
    }

    /** Drags a finger across the node that holds [text] by [fx] of its width and [fy] of the window's height. */
    fun drag(app: AppDriver, text: String, fx: Float, fy: Float) {
        val b = app.node(text).boundsInWindow
        val x0 = if (fx < 0) b.right - 4 else b.center.x
        app.swipe(x0, b.center.y, x0 + b.width * fx, b.center.y + app.activity.window.decorView.height * fy)
        app.idle(600)
    }
}
