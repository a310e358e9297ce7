/*
 * Keeps the danmaku on/off flag in a per-site Preferences DataStore file; enabled maps every
 * stored snapshot to a boolean, and setEnabled writes that same key.
 */
package tv.weltavia.app.core.data.playback

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStoreFile

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import tv.weltavia.app.core.common.SiteConfig

/**
 * Keep a single instance, because DataStore forbids two active stores on the same file in one
 * process.
 */
@Singleton
class DataStoreDanmakuPreferences @Inject constructor(
    @ApplicationContext context: Context,
    site: SiteConfig,
) : DanmakuPreferences {

    /**
     * The file name carries siteId, so each site keeps separate player preferences.
     */
    private val store: DataStore<Preferences> = PreferenceDataStoreFactory.create {
        context.preferencesDataStoreFile("cb_player_prefs_${site.siteId}")
    }
    private val key = booleanPreferencesKey("player_danmaku_enabled")

    // Danmaku is on unless explicitly turned off.
    override val enabled: Flow<Boolean> = store.data.map { it[key] ?: true }

    /**
     * edit suspends until the change is persisted, and enabled then emits the new value.
     */
    override suspend fun setEnabled(enabled: Boolean) {
        store.edit { it[key] = enabled }
    }
}
