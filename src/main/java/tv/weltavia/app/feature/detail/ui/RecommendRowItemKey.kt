/*
 * Turns a per-card key function into an index-based lookup over items, where an out-of-range index
 * throws.
 */
package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.MediaCard

class RecommendRowItemKey(
    private val items: List<MediaCard>,
    private val key: (MediaCard) -> Any,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
