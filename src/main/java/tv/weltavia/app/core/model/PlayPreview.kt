/*
 * Serializable preview result; the play_url JSON key maps to playUrl.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent source key decodes as "none".
 */
@Serializable
data class PlayPreview(
    val source: String = "none",
    @SerialName("play_url") val playUrl: String = "",
)
