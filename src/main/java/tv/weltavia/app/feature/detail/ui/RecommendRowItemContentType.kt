/*
 * Adapts a per-card content-type function into an index-based one that looks up items[index].
 */
package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.MediaCard

class RecommendRowItemContentType(
    private val items: List<MediaCard>,
    private val contentType: (MediaCard) -> Any?,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
