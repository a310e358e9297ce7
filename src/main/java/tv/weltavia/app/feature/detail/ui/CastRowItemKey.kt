/*
 * Resolves an index to its item's key through the supplied key function.
 */
package tv.weltavia.app.feature.detail.ui

private class CastRowItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override operator fun invoke(i: Int): Any? = key(items[i])
}
