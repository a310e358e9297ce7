/*
 * Persists device-local watch records through a Preferences DataStore. Every emission of the data
 * is decoded into the whole list. Each write runs inside store.edit, which decodes the current
 * list, changes it and re-encodes it. Because edits are applied one after another, concurrent save
 * and remove calls don't overwrite each other.
 */
package tv.weltavia.app.core.data.playback

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import tv.weltavia.app.core.common.SiteConfig

/**
 * DataStore(Preferences)-backed [LocalWatchProgressStore]. One file per site
 * (site-scoped); all records are stored as a single kotlinx-serialized JSON
 * list under one string key.
 *
 * A corrupt/partial value decodes as an empty list rather than throwing.
 */
@Singleton
class DataStoreLocalWatchProgressStore @Inject constructor(
    @ApplicationContext context: Context,
    site: SiteConfig,
    private val json: Json,
) : LocalWatchProgressStore {

    private companion object {
        val KEY = stringPreferencesKey("records")
    }

    /**
     * DataStore allows only one active instance per file in a process, so the store is created
     * once inside this singleton.
     */
    private val store = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("cb_local_watch_${site.siteId}") }
    )

    private val serializer = ListSerializer(LocalWatchRecord.serializer())

    override val records: Flow<List<LocalWatchRecord>> =
        store.data.map { it.decode() }

    /**
     * Takes one snapshot of the list and returns the first match, or null when no record has that
     * mediaId.
     */
    override suspend fun get(mediaId: Long): LocalWatchRecord? =
        records.first().find { it.mediaId == mediaId }

    override suspend fun save(record: LocalWatchRecord) {
        store.edit { p ->
            val current = p.decode()
            // The merge dedupes by mediaId, sorts by updatedAt descending and keeps at most
            // MAX_RECORDS (200), so a 201st newer title drops the oldest.
            p[KEY] = json.encodeToString(serializer, mergeLocalRecord(current, record, max = LocalWatchProgressStore.MAX_RECORDS))
        }
    }

    override suspend fun remove(mediaId: Long) {
        store.edit { p ->
            val current = p.decode()
            // Removing an absent mediaId rewrites the list unchanged.
            p[KEY] = json.encodeToString(serializer, current.filterNot { it.mediaId == mediaId })
        }
    }

    override suspend fun clear() {
        // Without the key, decode returns an empty list.
        store.edit { it.remove(KEY) }
    }

    private fun Preferences.decode(): List<LocalWatchRecord> {
        val raw = this[KEY] ?: return emptyList()
        return runCatching { json.decodeFromString(serializer, raw) }.getOrDefault(emptyList())
    }
}
