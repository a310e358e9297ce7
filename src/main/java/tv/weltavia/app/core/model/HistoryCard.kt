/*
 * Holds one watch-history entry that kotlinx.serialization decodes. SerialName maps snake_case
 * JSON keys to the properties, and every property has a default, so an object with missing keys
 * still decodes. toMediaCard turns the entry into a plain card and drops the watch info.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A [MediaCard] plus its [watch] info. */
@Serializable
data class HistoryCard(
    val id: Long = 0,
    val title: String = "",
    val cover: String = "",
    @SerialName("episode_kind") val episodeKind: String = "single",
    val badge: String? = null,
    val category: String? = null,
    val score: Double? = null,
    @SerialName("update_status") val updateStatus: String? = null,
    val duration: String = "",
    val year: String? = null,
    @SerialName("favorite_count") val favoriteCount: Long = 0,
    val seo: CardSeo = CardSeo(),
    @SerialName("published_at") val publishedAt: String = "",
    val watch: WatchInfo = WatchInfo(),
) {
    /**
     * Fields are passed by name. A field later added to both classes is not carried over unless it
     * is also listed here.
     */
    fun toMediaCard(): MediaCard = MediaCard(
        id = id, title = title, cover = cover, episodeKind = episodeKind, badge = badge,
        category = category, score = score, updateStatus = updateStatus, duration = duration,
        year = year, favoriteCount = favoriteCount, seo = seo, publishedAt = publishedAt,
    )
}
