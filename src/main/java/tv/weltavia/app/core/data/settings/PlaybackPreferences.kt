package tv.weltavia.app.core.data.settings

/** Snapshot of the player preferences in effect. */
data class PlaybackPreferences(
    val skipIntroOutro: Boolean = true,
    val defaultSpeed: Float = 1f,
    val cellularWarn: Boolean = true,
)
