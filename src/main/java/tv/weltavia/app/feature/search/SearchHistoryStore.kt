package tv.weltavia.app.feature.search

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import tv.weltavia.app.core.common.SiteConfig

/**
 * Persisted recent search history (most-recent first, capped at [MAX] entries).
 */
@Singleton
class SearchHistoryStore @Inject constructor(
    @ApplicationContext context: Context,
    site: SiteConfig,
) {
    // Per-site preferences store; the file name is keyed from the injected SiteConfig.
    private val store: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("cb_search_history_${site.siteId}") },
    )
    private val key = stringPreferencesKey("history")
    private val serializer: KSerializer<List<String>> = ListSerializer(String.serializer())

    /** Recent queries, most-recent first. */
    val history: Flow<List<String>> = store.data.map { prefs -> decode(prefs[key]) }

    /** Push [keyword] to the front (deduping, case-sensitively, and capping at [MAX]). */
    suspend fun add(keyword: String) {
        val trimmed = keyword.trim()
        // Blank input is ignored; the trimmed form is stored, so " x" and "x" dedupe together.
        if (trimmed.isEmpty()) return
        store.edit { prefs ->
            prefs[key] = encode(push(decode(prefs[key]), trimmed))
        }
    }

    suspend fun remove(keyword: String) {
        // Matches exactly with no trimming; an absent keyword rewrites the same list.
        store.edit { prefs -> prefs[key] = encode(decode(prefs[key]) - keyword) }
    }

    suspend fun clear() {
        // Dropping the key makes history emit an empty list.
        store.edit { prefs -> prefs.remove(key) }
    }

    /**
     * A missing or unparsable value reads as an empty list, so the next write replaces corrupt
     * data.
     */
    private fun decode(raw: String?): List<String> =
        raw?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrDefault(emptyList()) }
            ?: emptyList()

    private fun encode(list: List<String>): String = Json.encodeToString(serializer, list)

    companion object {
        const val MAX = 20

        /** Puts [keyword] in front of [list], dropping its earlier occurrences, and keeps at most [MAX] entries. */
        fun push(list: List<String>, keyword: String): List<String> =
            (listOf(keyword) + list.filter { it != keyword }).take(MAX)
    }
}
