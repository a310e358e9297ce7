package tv.weltavia.app.feature.mine

/**
 * 按下标从 [items] 取出条目，再交给 [contentType] 求出该条目的 contentType。
 */
class MineListContentTypeFn(
    private val contentType: (MineListItem) -> Any?,
    private val items: List<MineListItem>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; an index beyond its size throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
