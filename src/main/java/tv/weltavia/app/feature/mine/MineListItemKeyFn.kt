package tv.weltavia.app.feature.mine

/**
 * 按下标从 [items] 取出条目，再交给 [key] 求出该条目的 key。
 */
class MineListItemKeyFn(
    private val key: (MineListItem) -> Any,
    private val items: List<MineListItem>,
) : (Int) -> Any {
    /**
     * Index must lie within items; an index beyond its size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
