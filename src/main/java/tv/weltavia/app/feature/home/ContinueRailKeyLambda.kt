/*
 * Maps a list index to a key by looking up the history card and passing both index and card to
 * key.
 */
package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.HistoryCard

/** 按索引取出列表项，并交给 key 计算该项的键。 */
class ContinueRailKeyLambda(
    private val key: (index: Int, item: HistoryCard) -> Any,
    private val items: List<HistoryCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
