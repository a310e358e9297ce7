package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.EpisodeRef

/** LazyVerticalGrid key provider: maps an item index to the key of the episode at that index. */
internal class GridItemKeyLambda(
    private val key: (index: Int, item: EpisodeRef) -> Any,
    private val items: List<EpisodeRef>,
) : (Int) -> Any {
    /**
     * An index outside items throws, so the item count must match items.size.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
