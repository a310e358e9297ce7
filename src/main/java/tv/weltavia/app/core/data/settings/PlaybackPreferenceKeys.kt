package tv.weltavia.app.core.data.settings

/** Persistence keys + value sets for [PlaybackPreferences]. */
object PlaybackPreferenceKeys {
    /**
     * These strings are the stored key names; renaming one orphans saved values.
     */
    const val SKIP_INTRO_OUTRO = "player_skip_intro_outro"
    const val DEFAULT_SPEED = "player_default_speed"
    const val CELLULAR_WARN = "player_cellular_warn"

    /** Playback speed choices. */
    val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
}
