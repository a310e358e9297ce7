/*
 * Event names passed as the first argument of Tracker.track: the behaviour names come first, and
 * the ad names are used by adImpression, adClick and adClose in TrackEvents.
 */
package tv.weltavia.app.core.tracking

/**
 * 事件名（event）。
 */
public object TrackEvent {
    // 行为采集
    public const val PAGE_VIEW: String = "appPageView"
    public const val ITEM_EXPOSURE: String = "appPageitemExposure"
    public const val ITEM_CLICK: String = "appPageitemClick"
    public const val NAVIGATION: String = "navigation"
    public const val KEYWORD_SEARCH: String = "keywordSearch"
    /**
     * LOGIN through FAVORITE have no helper in TrackEvents, so these events go through track with
     * a payload built by the caller.
     */
    public const val LOGIN: String = "login"
    public const val VIDEO: String = "videoEvent"
    public const val DANMAKU: String = "danmaku"
    public const val COMMENT: String = "comment"
    public const val LIKE: String = "like"
    public const val FAVORITE: String = "favorite"

    // 广告原语事件
    public const val AD_IMPRESSION: String = "adImpression"
    public const val AD_CLICK: String = "adClick"
    public const val AD_CLOSE: String = "adClose"
}
