package tv.weltavia.app.feature.detail.data

/**
 * 一次播放失败的上报载荷。可空字段 [episodeName]/[episodeId]/[host]
 * 在上报时仅有非空值才带对应 key。
 */
data class PlaybackFailureRecord(
    val mediaId: Long,
    val episodeName: String?,
    val episodeId: Long?,
    val lineCode: String,
    val reason: String,
    val host: String?,
)
