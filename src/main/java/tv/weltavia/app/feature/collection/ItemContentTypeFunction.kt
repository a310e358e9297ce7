/*
 * Adapts a per-card content-type lambda to an index-based lambda by reading items[i].
 */
package tv.weltavia.app.feature.collection

import tv.weltavia.app.core.model.CollectionCard

internal class ItemContentTypeFunction(
    private val contentType: (CollectionCard) -> Any?,
    private val items: List<CollectionCard>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
