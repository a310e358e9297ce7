/*
 * Builds the payload for item exposure and click events from one content item, leaving out
 * optional fields that are empty.
 */
package tv.weltavia.app.core.tracking

/**
 * 标的物（content item）载荷。
 * item_type 恒为 video；section / keyword 视上下文可选。item_id 以字符串写入。
 */
public data class TrackItem(
    val id: Long,
    val name: String,
    val pageKey: String,
    val section: String? = null,
    val keyword: String? = null,
) {
    public fun toPayload(): Map<String, Any?> = buildMap {
        // An id of zero or below leaves out item_id entirely, while item_type and page_key are
        // always written.
        if (id > 0) put(TrackKey.ITEM_ID, id.toString())
        put(TrackKey.ITEM_TYPE, "video")
        if (name.isNotEmpty()) put(TrackKey.ITEM_NAME, name)
        put(TrackKey.PAGE_KEY, pageKey)
        if (!section.isNullOrEmpty()) put(TrackKey.SECTION, section)
        if (!keyword.isNullOrEmpty()) put(TrackKey.KEYWORD, keyword)
    }
}
