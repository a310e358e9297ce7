/*
 * Holds the string keys for the generic filter dimensions, such as area, year, order and tag.
 */
package tv.weltavia.app.core.catalog

/** 通用筛选维度键。 */
object FilterKey {
    const val AREA = "area"
    const val YEAR = "year"
    const val LANGUAGE = "language"
    const val ORDER = "order"
    const val CHANNEL = "channel"
    const val TAG = "tag"
}
