package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.EpisodeRef

/** LazyVerticalGrid content-type provider. Returns null (uniform content type). */
internal class GridItemContentTypeLambda(private val items: List<EpisodeRef>) : (Int) -> Any? {
    /**
     * Reads items[index] only so an out-of-range index throws; every cell shares the null content
     * type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
