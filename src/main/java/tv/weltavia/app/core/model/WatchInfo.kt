/*
 * Serializable watch-progress record whose properties map to snake_case keys through SerialName.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When a key is absent, progressSeconds and episodeCount fall back to 0, while episodeId,
 * episodeName and durationSeconds stay null.
 */
@Serializable
data class WatchInfo(
    @SerialName("episode_id") val episodeId: Long? = null,
    @SerialName("episode_name") val episodeName: String? = null,
    @SerialName("progress_seconds") val progressSeconds: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    @SerialName("episode_count") val episodeCount: Int = 0,
)
