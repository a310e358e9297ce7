/*
 * Serializable feed series entry whose snake_case JSON keys map to camelCase properties through
 * SerialName; every property has a default, so absent keys still decode.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * firstEpisodeId is the only nullable property, defaulting to null rather than zero.
 */
@Serializable
data class FeedSeries(
    val id: Long = 0L,
    val title: String = "",
    val cover: String = "",

    @SerialName("episode_count")
    val episodeCount: Int = 0,

    @SerialName("first_episode_id")
    val firstEpisodeId: Long? = null, // 允许为空

    @SerialName("update_status")
    val updateStatus: Int = 0, // 默认值 0

    @SerialName("update_status_text")
    val updateStatusText: String = ""
)
