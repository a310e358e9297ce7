package tv.weltavia.app.feature.detail.ui

// Content type for each row item: the index is read but every item shares the null type.
internal class EpisodeRowContentType(private val items: List<*>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Indexing still throws IndexOutOfBoundsException for an index past the list.
        items[index]
        return null
    }
}
