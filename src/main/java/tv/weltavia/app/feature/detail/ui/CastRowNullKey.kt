/*
 * Key function that returns null for every item, whatever it is.
 */
package tv.weltavia.app.feature.detail.ui

private object CastRowNullKey : (Any?) -> Nothing? {
  override operator fun invoke(item: Any?) = null
}
