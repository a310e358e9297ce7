/*
 * Serializable series record whose defaults let decoding omit any field.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class EpisodesSeries(
    val id: Long = 0,
    val title: String = "",
    val cover: String = "",
    val description: String = ""
)
