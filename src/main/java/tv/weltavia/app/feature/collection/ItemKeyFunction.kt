/*
 * Turns a per-card key lambda into an index lookup, returning key(items[i]).
 */
package tv.weltavia.app.feature.collection

import tv.weltavia.app.core.model.CollectionCard

internal class ItemKeyFunction(
    private val key: (CollectionCard) -> Any,
    private val items: List<CollectionCard>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
