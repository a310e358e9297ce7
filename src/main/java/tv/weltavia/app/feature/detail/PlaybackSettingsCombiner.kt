package tv.weltavia.app.feature.detail

import tv.weltavia.app.core.data.settings.PlaybackPreferences

/** Shared combine transform: assemble the [PlaybackSettings]
 *  snapshot from the playback preferences and a boolean flag. */
internal suspend fun combinePlaybackSettings(
    preferences: PlaybackPreferences,
    flag: Boolean,
) = PlaybackSettings(preferences.cellularWarn, preferences.skipIntroOutro, preferences.defaultSpeed, flag)
