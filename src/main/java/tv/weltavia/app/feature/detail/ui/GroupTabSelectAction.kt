package tv.weltavia.app.feature.detail.ui

/** Stable tab-click handler for [TabItemContent]; forwards the clicked tab index to [onSelect]. */
internal class GroupTabSelectAction(
    private val onSelect: (Int) -> Unit,
    private val i: Int,
) : () -> Unit {

    /**
     * Forwards the tab index fixed when this action was built, not the label.
     */
    override fun invoke() {
        onSelect(i)
    }
}
