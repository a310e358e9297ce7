package tv.weltavia.app.feature.detail.ui

/** Per-tab key provider: maps a tab index to the key of the tab label at that index. */
internal class TabItemKeyLambda(
    private val key: (index: Int, item: String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {

    /**
     * Gets both the index and the label; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
