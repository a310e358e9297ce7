/*
 * Serializable episode record; every field has a default, so JSON missing any key still decodes to
 * zero, empty or null values.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EpisodeItem(
    val id: Long = 0,
    val name: String = "",
    val description: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    /** 'normal' | 'compilation' (см. [EpisodeItemKind]). */
    val kind: String = EpisodeItemKind.NORMAL,
    @SerialName("ep_start") val epStart: Int? = null,
    @SerialName("ep_end") val epEnd: Int? = null,
)
