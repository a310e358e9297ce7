package tv.weltavia.app.feature.detail.ui

/** Per-tab content-type provider. Returns null (uniform content type). */
internal class TabItemContentTypeLambda(private val items: List<String>) : (Int) -> Any? {

    /**
     * Reads items[index] only so an out-of-range index throws; every tab shares the null content
     * type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
