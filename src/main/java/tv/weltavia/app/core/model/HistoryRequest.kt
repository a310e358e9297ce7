/*
 * Serializable request keyed by id; episode_id and progress are optional and default to null.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HistoryRequest(
    val id: Long,
    @SerialName("episode_id") val episodeId: Long? = null,
    val progress: Int? = null,
)
