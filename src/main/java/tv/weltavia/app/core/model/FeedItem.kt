/*
 * Holds one feed entry for kotlinx.serialization, with nested stats, series, span and play-link
 * values.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys decode to zero, empty, null or "single"; SerialName
 * maps four snake_case keys.
 */
@Serializable
data class FeedItem(
    val id: Long = 0,
    val title: String = "",
    val cover: String = "",
    val description: String = "",
    val category: String? = null,
    val tags: List<String> = emptyList(),
    val stats: FeedStats = FeedStats(),
    @SerialName("episode_count") val episodeCount: Int = 0,
    @SerialName("episode_kind") val episodeKind: String = "single",
    @SerialName("episode_span") val episodeSpan: EpisodeSpan? = null,
    val series: FeedSeries? = null,
    @SerialName("play_links") val playLinks: List<PlayLink> = emptyList(),
)
