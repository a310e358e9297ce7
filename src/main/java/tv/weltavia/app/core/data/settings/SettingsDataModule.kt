/*
 * Binds the interface to the DataStore implementation in the singleton component, so every
 * injection gets the one shared repository.
 */
package tv.weltavia.app.core.data.settings

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt module that exposes this site's [PlaybackPreferencesRepository]. */
@Module
@InstallIn(SingletonComponent::class)
abstract class SettingsDataModule {
    @Binds
    abstract fun playbackPreferences(
        impl: DataStorePlaybackPreferencesRepository,
    ): PlaybackPreferencesRepository
}
