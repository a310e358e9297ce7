/*
 * Describes one episode entry decoded from JSON, with snake_case keys mapped onto camelCase
 * properties.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to zero, empty text, null, "normal" or no
 * play links instead of failing.
 */
@Serializable
data class EpisodeFeedItem(
    val id: Long = 0,
    val title: String = "",
    val cover: String = "",
    val description: String = "",
    val sort: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val kind: String = "normal",
    @SerialName("ep_start") val epStart: Int? = null,
    @SerialName("ep_end") val epEnd: Int? = null,
    @SerialName("play_links") val playLinks: List<PlayLink> = emptyList(),
)
