package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Paginated episode feed request. */
@Serializable
data class EpisodesRequest(
    val id: Long,
    val page: Int? = null,
    @SerialName("page_size") val pageSize: Int? = null,
    @SerialName("from_episode_id") val fromEpisodeId: Long? = null,
)
