package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.MediaCard

/** Content type for the Top-rail card at [index]: none. */
internal class TopRailContentType(
    private val items: List<MediaCard>,
) : (Int) -> Any? {
    /**
     * Null puts every card in one content type; an out-of-range index still throws.
     */
    override fun invoke(index: Int): Any? {
        items[index] // the card is read but no type is emitted
        return null
    }
}
