/*
 * Holds one episode entry decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * property names.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes, taking empty,
 * zero, false, null or "normal".
 */
@Serializable
data class EpisodeRef(
    val id: Long = 0,
    val name: String = "",
    val cover: String = "",
    @SerialName("group_label") val groupLabel: String = "",
    val current: Boolean = false,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    val kind: String = "normal",
    @SerialName("ep_start") val epStart: Int? = null,
    @SerialName("ep_end") val epEnd: Int? = null,
)
