/*
 * Decodes a paginated episode feed reply, where defaults let absent fields decode, and turns it
 * into a generic Page of feed items.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpisodesResponse(
    val series: EpisodesSeries = EpisodesSeries(),
    val items: List<EpisodeFeedItem> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerialName("page_size") val pageSize: Int = 0,
    @SerialName("has_more") val hasMore: Boolean = false,
) {
    /**
     * Arguments are passed by position, so their order must follow Page's parameters; series is
     * not carried over.
     */
    fun toPage(): Page<EpisodeFeedItem> =
        Page(items, total, page, pageSize, hasMore)
}
