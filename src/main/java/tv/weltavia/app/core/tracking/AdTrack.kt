/*
 * Carries the slot and page identifiers for an explicit ad event and flattens them, together with
 * a list of ad IDs, into a flat payload map.
 */
package tv.weltavia.app.core.tracking

/** Context attached to explicit ad events. */
data class AdTrack(
    val slotKey: String,
    val pageKey: String,
    val slotName: String = "",
    val pageName: String = "",
    val adType: String = "",
) {
    /**
     * IDs of zero or less are dropped before joining, so [3, 0, 7] becomes "3,7" and an empty list
     * becomes an empty string.
     */
    fun toPayload(adIds: List<Long>): Map<String, Any?> = mapOf(
        "page_key" to pageKey,
        "page_name" to pageName,
        "ad_slot_key" to slotKey,
        "ad_slot_name" to slotName,
        "" to adIds.filter { it > 0 }.joinToString(","),
        "creative_id" to "",
        "ad_type" to adType,
    )
}
