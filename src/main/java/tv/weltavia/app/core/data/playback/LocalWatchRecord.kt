/*
 * Holds one locally saved playback entry for a media item and turns it into the app's
 * watch-progress and history-card models, with toHistoryCard building its watch field through
 * toWatchInfo.
 */
package tv.weltavia.app.core.data.playback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.WatchInfo

/**
 * Only media_id is required when decoding; any other absent key takes its default, so a bare
 * record reads as a "single" episodeKind with zero progress.
 */
@Serializable
data class LocalWatchRecord(
    @SerialName("media_id") val mediaId: Long,
    val title: String = "",
    val cover: String = "",
    @SerialName("episode_kind") val episodeKind: String = "single",
    @SerialName("episode_id") val episodeId: Long? = null,
    @SerialName("episode_name") val episodeName: String? = null,
    @SerialName("episode_count") val episodeCount: Int = 0,
    @SerialName("progress_seconds") val progressSeconds: Int = 0,
    @SerialName("duration_seconds") val durationSeconds: Int? = null,
    @SerialName("updated_at") val updatedAt: Long = 0,
) {
    /**
     * durationSeconds stays null when unknown instead of defaulting to zero.
     */
    fun toWatchInfo(): WatchInfo = WatchInfo(
        episodeId = episodeId,
        episodeName = episodeName,
        progressSeconds = progressSeconds,
        durationSeconds = durationSeconds,
        episodeCount = episodeCount
    )

    fun toHistoryCard(): HistoryCard = HistoryCard(
        id = mediaId,
        title = title,
        cover = cover,
        episodeKind = episodeKind,
        watch = toWatchInfo()
    )
}
