/*
 * Stores the player preferences in a Preferences DataStore file named per site and exposes them as
 * a StateFlow. Each setter writes one key through an atomic edit. The data stream then re-emits,
 * and the mapping fills in defaults for keys that are absent or speeds that are out of range.
 */
package tv.weltavia.app.core.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.common.SiteConfig

/** [PlaybackPreferencesRepository] backed by a Preferences DataStore, scoped to the site. */
@Singleton
class DataStorePlaybackPreferencesRepository(
    private val dataStore: DataStore<Preferences>,
    scope: CoroutineScope,
) : PlaybackPreferencesRepository {

    /**
     * Hilt builds the repository through this constructor. The file name includes site.siteId, so
     * each site keeps its own preferences. The primary constructor lets a DataStore and a scope be
     * passed in directly.
     */
    @Inject
    constructor(
        @ApplicationContext context: Context,
        site: SiteConfig,
        @ApplicationScope scope: CoroutineScope,
    ) : this(
        PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("cb_settings_${site.siteId}") },
        ),
        scope,
    )

    /**
     * Sharing starts eagerly in the given scope, so the value is PlaybackPreferences() until the
     * first disk read finishes, and those defaults match the fallbacks below. A stored speed
     * outside 0.25..4 reads as 1f: for example, 8f becomes 1f, while 0.5f is kept.
     */
    override val preferences: StateFlow<PlaybackPreferences> = dataStore.data
        .map { p ->
            PlaybackPreferences(
                skipIntroOutro = p[K_SKIP] ?: true,
                defaultSpeed = p[K_SPEED]?.takeIf { it in 0.25f..4f } ?: 1f,
                cellularWarn = p[K_CELLULAR] ?: true,
            )
        }
        .stateIn(scope, SharingStarted.Eagerly, PlaybackPreferences())

    override suspend fun setSkipIntroOutro(enabled: Boolean) {
        dataStore.edit { it[K_SKIP] = enabled }
    }

    override suspend fun setDefaultSpeed(speed: Float) {
        // The value is stored as given; the range rule applies only when preferences maps it.
        dataStore.edit { it[K_SPEED] = speed }
    }

    override suspend fun setCellularWarn(enabled: Boolean) {
        dataStore.edit { it[K_CELLULAR] = enabled }
    }

    private companion object {
        val K_SKIP = booleanPreferencesKey(PlaybackPreferenceKeys.SKIP_INTRO_OUTRO)
        val K_SPEED = floatPreferencesKey(PlaybackPreferenceKeys.DEFAULT_SPEED)
        val K_CELLULAR = booleanPreferencesKey(PlaybackPreferenceKeys.CELLULAR_WARN)
    }
}
