/*
 * Turns an (index, item) key function into an index-only key lookup over a fixed list.
 */
package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.AdItem

/** 按索引取出列表项，并交给 key 计算该项的键。 */
class AdFloorKeyLambda(
    private val key: (index: Int, item: AdItem) -> Any,
    private val items: List<AdItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
