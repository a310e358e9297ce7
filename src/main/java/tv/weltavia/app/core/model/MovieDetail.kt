/*
 * Holds a movie's detail record as decoded from JSON by kotlinx.serialization, with snake_case
 * keys mapped to camelCase properties through SerialName. Nested types carry stats, episodes, play
 * links, people and related items, while play ads stay as raw JsonObject values.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Every constructor property has a default, so absent keys decode as empty, zero, false, null or a
 * default nested object; episodeKind falls back to "single".
 */
@Serializable
data class MovieDetail(
    val id: Long = 0L,
    val title: String = "",
    val cover: String = "",
    val canvas: String = "",
    val description: String = "",
    val badge: String? = null,
    val category: String? = null,
    val score: Double? = null,
    @SerialName("update_status") val updateStatus: String? = null,
    val year: String? = null,
    @SerialName("published_at") val publishedAt: String = "",
    val stats: DetailStats = DetailStats(),
    val episodes: List<EpisodeRef> = emptyList(),
    @SerialName("is_finished") val isFinished: Boolean = false,
    @SerialName("episode_kind") val episodeKind: String = "single",
    @SerialName("episode_span") val episodeSpan: EpisodeSpan? = null,
    @SerialName("play_links") val playLinks: List<PlayLink> = emptyList(),
    @SerialName("play_ads") val playAds: List<JsonObject> = emptyList(),
    @SerialName("play_ads_time") val playAdsTime: Int = 0,
    @SerialName("play_ads_auto_jump") val playAdsAutoJump: Boolean = false,
    val skip: SkipRange? = null,
    @SerialName("recommend_items") val recommendItems: List<MediaCard> = emptyList(),
    val characters: List<CharacterCard> = emptyList(),
    val actors: List<PersonRef> = emptyList(),
    val directors: List<PersonRef> = emptyList(),
    val tags: List<TagRef> = emptyList(),
    @SerialName("editor_note") val editorNote: String? = null,
    @SerialName("related_items") val relatedItems: List<RelatedItem> = emptyList(),
    val seo: SeoInfo = SeoInfo(),
) {
    /**
     * A getter outside the constructor, so it is never serialized; the match is exact and
     * case-sensitive, so the empty default canvas yields false.
     */
    val isShortCanvas: Boolean get() = canvas == "short"
}
