/*
 * Maps an index to the content type of the item at that index.
 */
package tv.weltavia.app.feature.mine

class MineComponentsRailContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
