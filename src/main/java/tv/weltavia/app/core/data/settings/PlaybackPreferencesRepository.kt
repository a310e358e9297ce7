package tv.weltavia.app.core.data.settings

import kotlinx.coroutines.flow.StateFlow

/** Source of truth for the shared player preferences. */
interface PlaybackPreferencesRepository {
    /** Hot stream of the current preferences. */
    val preferences: StateFlow<PlaybackPreferences>

    /** Persist whether intro/outro segments are auto-skipped. */
    suspend fun setSkipIntroOutro(enabled: Boolean)

    /** Persist the default playback speed multiplier. */
    suspend fun setDefaultSpeed(speed: Float)

    /** Persist whether cellular playback shows a warning. */
    suspend fun setCellularWarn(enabled: Boolean)
}
