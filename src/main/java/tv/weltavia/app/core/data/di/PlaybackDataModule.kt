/*
 * Binds the two playback storage interfaces, watch progress and danmaku preferences, to their
 * DataStore-backed implementations in the singleton component.
 */
package tv.weltavia.app.core.data.di

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import tv.weltavia.app.core.data.playback.DanmakuPreferences
import tv.weltavia.app.core.data.playback.DataStoreDanmakuPreferences
import tv.weltavia.app.core.data.playback.DataStoreLocalWatchProgressStore
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore

/** Hilt module that exposes the device-local playback stores. */
@Module
@InstallIn(SingletonComponent::class)
abstract class PlaybackDataModule {
    /**
     * Binding only: whether injections share one store comes from
     * DataStoreLocalWatchProgressStore's own scope.
     */
    @Binds
    abstract fun localWatchProgressStore(impl: DataStoreLocalWatchProgressStore): LocalWatchProgressStore

    @Binds
    abstract fun danmakuPreferences(impl: DataStoreDanmakuPreferences): DanmakuPreferences
}
