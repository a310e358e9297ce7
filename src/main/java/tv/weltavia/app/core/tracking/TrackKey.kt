/*
 * Payload map keys in snake_case, used by TrackItem and by the helpers in TrackEvents.
 */
package tv.weltavia.app.core.tracking

/**
 * 载荷 key。
 */
public object TrackKey {
    // 对象类型
    public const val ITEM_TYPE: String = "item_type"

    // 动作/方式
    public const val ACTION: String = "action"
    public const val METHOD: String = "method"

    // 页面
    public const val PAGE_KEY: String = "page_key"
    public const val PAGE_NAME: String = "page_name"

    // 标的物
    public const val ITEM_ID: String = "item_id"
    public const val ITEM_NAME: String = "item_name"

    // 上下文扩展
    public const val SECTION: String = "section"
    public const val KEYWORD: String = "keyword"
    /**
     * keywordSearch stores an Int under this key, while TrackItem writes ITEM_ID as a String.
     */
    public const val RESULT_COUNT: String = "result_count"
    public const val NAV_KEY: String = "nav_key"
    public const val NAV_NAME: String = "nav_name"

    // ---- 广告原语 ----
    public const val AD_SLOT_KEY: String = "ad_slot_key"
    public const val AD_SLOT_NAME: String = "ad_slot_name"
    public const val AD_ID: String = "ad_id"
    public const val CREATIVE_ID: String = "creative_id"
    public const val AD_TYPE: String = "ad_type"
    /**
     * adClose adds this key itself, outside the map built by AdTrack.toPayload.
     */
    public const val CLOSE_REASON: String = "close_reason"
}
