package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Skip data of an episode in seconds; outroLength is the length of the tail, not a time.
 */
@Serializable
data class SkipRange(
    @SerialName("intro_start") val introStart: Int? = null,
    @SerialName("intro_end") val introEnd: Int? = null,
    @SerialName("outro_length") val outroLength: Int? = null,
)
