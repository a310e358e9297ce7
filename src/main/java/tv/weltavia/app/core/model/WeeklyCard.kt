/*
 * Holds one weekly listing card decoded through kotlinx.serialization and converts it into a
 * MediaCard.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to these values, and
 * SerialName maps the snake_case keys.
 */
@Serializable
data class WeeklyCard(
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
    @SerialName("air_time") val airTime: String? = null,
) {
    /**
     * The arguments are positional, so reordering properties can shift values between same-typed
     * slots, and airTime is not carried over.
     */
    fun toMediaCard(): MediaCard = MediaCard(
        id,
        title,
        cover,
        episodeKind,
        badge,
        category,
        score,
        updateStatus,
        duration,
        year,
        favoriteCount,
        seo,
        publishedAt,
    )
}
