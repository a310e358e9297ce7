/*
 * Key function that returns null for every item it receives.
 */
package tv.weltavia.app.feature.mine

object MineComponentsRailDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
