package tv.weltavia.app.feature.detail.logic

/** 播放行为上报所需的视频元信息。 */
data class VideoSpec(
    val mediaId: Long,
    val title: String,
    val typeName: String?
)
