/*
 * Values written under page_key to name the page an event came from; the strings differ from the
 * constant names, e.g. LIBRARY sends "channel".
 */
package tv.weltavia.app.core.tracking

/**
 * 页面标识（page_key）。
 */
public object PageKey {
    public const val HOME: String = "index"
    public const val LIBRARY: String = "channel"
    public const val CHANNEL: String = "channel-code"
    public const val SEARCH: String = "search"
    /** 专题列表页。 */
    public const val COLLECTIONS: String = "collections"
    /** 专题详情页。 */
    public const val COLLECTION_DETAIL: String = "collections-id"
    /** 列表页。 */
    public const val LIST: String = "list-id"
}
