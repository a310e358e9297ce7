/*
 * Values for TrackItem.section; block builds one value per block, e.g. block(42) gives "block:42".
 */
package tv.weltavia.app.core.tracking

/** 内容块区间（section）。块级传 block:<id>。 */
public object TrackSection {
    public const val RECOMMEND: String = "recommend"
    public const val LIST: String = "list"
    public const val SEARCH: String = "search"
    public const val CONTINUE: String = "continue"
    public fun block(blockId: Long): String = "block:$blockId"
}
