/*
 * Turns a list index into a content type by applying contentType to that item.
 */
package tv.weltavia.app.feature.detail.ui

private class CastRowItemContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any? {
  override operator fun invoke(i: Int): Any? = contentType(items[i])
}
