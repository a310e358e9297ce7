package tv.weltavia.app.core.player

/**
 * Immutable snapshot of player state.
 */
data class PlaybackState(
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    /** Current playback position in ms. */
    val positionMs: Long = 0L,
    /** Total duration in ms. */
    val durationMs: Long = 0L,
    val speed: Float = 1.0f,
    /** Index of the currently playing line. */
    val currentLineIndex: Int = 0,
    val error: Throwable? = null,
    val bufferedPositionMs: Long = 0L,
    /**
     * Intended play state. Separate from isPlaying — this tracks whether we
     * *want* the player to be playing, regardless of transient buffering states.
     */
    val playWhenReady: Boolean = false,
    val hasStarted: Boolean = false,
    /** True when playback has reached its end. */
    val isEnded: Boolean = false,
    /** True while a failure is being recovered from. */
    val isRecovering: Boolean = false,
    /** True once all lines have failed. */
    val allLinesFailed: Boolean = false,
    val videoWidth: Int = 0,
    val videoHeight: Int = 0,
    /** Current playback request. */
    val request: PlayRequest? = null,
)
