/*
 * Extension functions on Tracker that turn plain business arguments into an event name plus a
 * payload map keyed by TrackKey. Each one makes one track call, except adImpression and adClose,
 * which send nothing when given no ad ids.
 */
package tv.weltavia.app.core.tracking

// ---- 行为采集便捷方法（调用点只传业务参数）----

public fun Tracker.pageView(pageKey: String, pageName: String = "") {
    track(TrackEvent.PAGE_VIEW, mapOf(TrackKey.PAGE_KEY to pageKey, TrackKey.PAGE_NAME to pageName))
}

/**
 * The payload comes from TrackItem.toPayload, so exposure and click events for the same item carry
 * identical fields.
 */
public fun Tracker.itemExposure(item: TrackItem) = track(TrackEvent.ITEM_EXPOSURE, item.toPayload())

public fun Tracker.itemClick(item: TrackItem) = track(TrackEvent.ITEM_CLICK, item.toPayload())

public fun Tracker.navigation(navKey: String, navName: String, pageKey: String) {
    track(
        TrackEvent.NAVIGATION,
        mapOf(TrackKey.NAV_KEY to navKey, TrackKey.NAV_NAME to navName, TrackKey.PAGE_KEY to pageKey),
    )
}

/**
 * page_key is always SEARCH here, whatever page the caller is on, and result_count goes in as an
 * Int.
 */
public fun Tracker.keywordSearch(keyword: String, resultCount: Int) {
    track(
        TrackEvent.KEYWORD_SEARCH,
        mapOf(
            TrackKey.KEYWORD to keyword,
            TrackKey.RESULT_COUNT to resultCount,
            TrackKey.PAGE_KEY to PageKey.SEARCH,
        ),
    )
}

// ---- 广告原语便捷方法 ----

/** 曝光上报：一组 ad_id 一次上报。 */
public fun Tracker.adImpression(ad: AdTrack, adIds: List<Long>) {
    if (adIds.isEmpty()) return
    track(TrackEvent.AD_IMPRESSION, ad.toPayload(adIds))
}

/** 点击上报：单条点击的 ad_id。 */
public fun Tracker.adClick(ad: AdTrack, adId: Long) {
    // A single click id is wrapped in a one-element list, so clicks use the same payload shape as
    // impressions.
    track(TrackEvent.AD_CLICK, ad.toPayload(listOf(adId)))
}

/** 关闭上报：附关闭方式。 */
public fun Tracker.adClose(ad: AdTrack, adIds: List<Long>, reason: String) {
    if (adIds.isEmpty()) return
    // Adding the pair builds a new map with close_reason added, or replaced if the ad payload
    // already held that key.
    track(TrackEvent.AD_CLOSE, ad.toPayload(adIds) + (TrackKey.CLOSE_REASON to reason))
}
