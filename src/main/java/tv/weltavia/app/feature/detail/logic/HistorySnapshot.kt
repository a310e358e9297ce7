package tv.weltavia.app.feature.detail.logic

/**
 * Inputs for a play-history write.
 */
data class HistorySnapshot(
    val mediaId: Long,
    val episodeId: Long?,
    val progressSec: Int,
    val durationSec: Int?,
    val loggedIn: Boolean,
    val userId: String,
    // Optional display metadata; defaults to ""/null/0 when not given.
    val title: String = "",
    val cover: String = "",
    val episodeKind: String = "",
    val episodeName: String? = null,
    val episodeCount: Int = 0,
)
