package tv.weltavia.app.feature.detail

/** 播放设置 (playback settings). */
data class PlaybackSettings(
    val cellularWarn: Boolean = true,
    val skipIntroOutro: Boolean = true,
    val defaultSpeed: Float = 1f,
    val danmakuEnabled: Boolean = true,
)
