/*
 * Comparator that ranks DanmakuItem values by pos via compareValues, smaller first, so sorting
 * yields ascending positions.
 */
package tv.weltavia.app.feature.detail

import kotlin.comparisons.compareValues
import tv.weltavia.app.core.model.DanmakuItem

/** Orders danmaku items by ascending position. */
internal class DanmakuPosComparator<T> : Comparator<DanmakuItem> {
    override fun compare(
        left: DanmakuItem,
        right: DanmakuItem,
    ): Int = compareValues(left.pos, right.pos)
}
