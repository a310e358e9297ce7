/*
 * Maps an index to the key that key returns for the item there.
 */
package tv.weltavia.app.feature.mine

class MineComponentsRailKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
