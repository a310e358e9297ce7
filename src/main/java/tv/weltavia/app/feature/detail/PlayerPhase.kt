package tv.weltavia.app.feature.detail

/** The player's top-level state machine. */
sealed interface PlayerPhase {
    /**
     * Only [Dead] carries data; every other phase is a single shared instance.
     */
    data object Idle : PlayerPhase

    /** Pre-roll ads are playing. */
    data object Ad : PlayerPhase

    /** Main content playing. */
    data object Playing : PlayerPhase

    /** Playback failed; [unavailable] marks the content as unavailable. */
    data class Dead(val unavailable: Boolean) : PlayerPhase
}
