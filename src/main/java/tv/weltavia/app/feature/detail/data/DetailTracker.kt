/*
 * Builds analytics payloads for the detail page and forwards each one through the single track
 * method to the injected Tracker. Every payload carries the fixed page key from the companion
 * object. Interaction, comment and danmaku events send the media id as a string, and ad events add
 * the play ad slot. recommendItem only builds a TrackItem for a recommended entry and sends
 * nothing itself.
 */
package tv.weltavia.app.feature.detail.data

import javax.inject.Inject
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker

/**
 * 详情页埋点统一封装：交互/评论/弹幕/广告事件经 [Tracker] 上报。
 */
class DetailTracker @Inject constructor(private val tracker: Tracker) {

    /**
     * Passes the event and payload on unchanged; every typed helper below routes through here.
     */
    fun track(event: String, payload: Map<String, Any?>) = tracker.track(event, payload)

    /**
     * 交互事件：摘要带 item_id/item_name/操作态/来源页。
     */
    fun interaction(event: String, mediaId: Long, title: String, removed: Boolean) =
        track(
            event,
            mapOf(
                "item_id" to mediaId.toString(),
                "item_name" to title,
                "action" to if (removed) "remove" else "add",
                "page_key" to PAGE_KEY,
            ),
        )

    /** 评论：发布 (action=publish) 或回复 (action=reply)。 */
    fun comment(mediaId: Long, reply: Boolean) =
        track(
            "comment",
            mapOf(
                "item_id" to mediaId.toString(),
                "action" to if (reply) "reply" else "publish",
                "page_key" to PAGE_KEY,
            ),
        )

    /** 弹幕事件。 */
    fun danmaku(mediaId: Long) =
        track(
            "danmaku",
            mapOf("item_id" to mediaId.toString(), "page_key" to PAGE_KEY),
        )

    /**
     * 广告事件：携带广告位与广告 id 列表。adIds 过滤空，拼接结果为空时不带 ad_id；
     * closeReason 非空时带 close_reason。
     */
    fun ad(event: String, adIds: List<String>, closeReason: String? = null) {
        val payload = mutableMapOf<String, Any?>(
            "page_key" to PAGE_KEY,
            "ad_slot_key" to AD_SLOT_PLAY,
        )
        // Example: adIds ["a", "", "b"] gives ad_id "a,b", while an empty list or a list of only
        // empty ids leaves ad_id out.
        adIds.filter(String::isNotEmpty).joinToString(",").takeIf(String::isNotEmpty)?.let { payload["ad_id"] = it }
        // An empty string still adds close_reason; only null omits it.
        if (closeReason != null) payload["close_reason"] = closeReason
        track(event, payload)
    }

    /** 推荐区点击的 [TrackItem]：来源页/区块取自 [PAGE_KEY]/[SECTION_RECOMMEND]。 */
    fun recommendItem(id: Long, name: String): TrackItem =
        TrackItem(id = id, name = name, pageKey = PAGE_KEY, section = SECTION_RECOMMEND)

    companion object {
        const val PAGE_KEY = "movie-detail-id"
        const val SECTION_RECOMMEND = "recommend"
        const val AD_SLOT_PLAY = "app_play"
    }
}
