package tv.weltavia.app.feature.collection

/**
 * Default content type of `items`: `null` for every item.
 */
internal object NullItemKey : (Any?) -> Any?
{
    /**
     * Returning null gives every item the same content type.
     */
    override fun invoke(p: Any?): Any? = null
}
