package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.MediaCard

/** Lazy key for the Top-rail card at [index], computed by [key] from the index and the card. */
internal class TopRailItemKey(
    private val key: (Int, MediaCard) -> Any,
    private val items: List<MediaCard>,
) : (Int) -> Any {
    /**
     * Lazy keys must be unique within the list; an index outside items throws.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
