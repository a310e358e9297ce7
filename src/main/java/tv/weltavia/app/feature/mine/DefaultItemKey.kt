package tv.weltavia.app.feature.mine

/**
 * items 的默认选择器，始终返回 null。
 */
object DefaultItemKey : (Any) -> Any? {
    /**
     * Ignores the item; every input yields null, so no key is derived.
     */
    override fun invoke(item: Any): Any? = null
}
