package tv.weltavia.app.core.data.playback

import kotlinx.coroutines.flow.Flow
import tv.weltavia.app.core.model.HistoryCard

/**
 * Device-local watch progress store. DataStore-backed
 * ([DataStoreLocalWatchProgressStore] is the only implementation here) so it
 * survives process death and works without network access.
 */
interface LocalWatchProgressStore {
    val records: Flow<List<LocalWatchRecord>>

    suspend fun get(mediaId: Long): LocalWatchRecord?

    /** Insert or replace one title's record, keeping the store within
     *  [MAX_RECORDS] (most-recently-updated wins). */
    suspend fun save(record: LocalWatchRecord)

    suspend fun remove(mediaId: Long)

    suspend fun clear()

    companion object {
        const val MAX_RECORDS = 200
    }
}

/** A title is "finished" and drops off Continue Watching once its saved
 *  position covers [LOCAL_FINISHED_PCT] of a known duration. */
private const val LOCAL_FINISHED_PCT = 0.95f

/**
 * Merges [record] into [list]: at most one record per title (deduped by
 * [LocalWatchRecord.mediaId], the incoming record replaces any existing one),
 * most-recently-updated first, capped at [max].
 */
internal fun mergeLocalRecord(
    list: List<LocalWatchRecord>,
    record: LocalWatchRecord,
    max: Int,
): List<LocalWatchRecord> {
    // The incoming record goes first, so on an updatedAt tie the stable sort keeps it ahead. If it
    // is older than all max kept records, it is itself dropped.
    val merged = listOf(record) + list.filterNot { it.mediaId == record.mediaId }
    return merged.sortedByDescending { it.updatedAt }.take(max)
}

/**
 * Continue Watching rows from the local store: resume-able rows (position > 0),
 * most-recently-updated first, excluding anything at/near the end (see
 * [LOCAL_FINISHED_PCT]).
 */
fun List<LocalWatchRecord>.continueCards(limit: Int = Int.MAX_VALUE): List<HistoryCard> =
    asSequence()
        .filter { r ->
            val progress = r.progressSeconds
            // A position of 0 or less has nothing to resume.
            if (progress <= 0) return@filter false
            val runtime = r.durationSeconds ?: return@filter true // can't tell; show it
            // A runtime of 0 or less counts as unknown and stays shown. Example: 5700 of 6000
            // seconds is 0.95, so it is finished; 5699 is still shown.
            runtime <= 0 || progress.toFloat() / runtime < LOCAL_FINISHED_PCT
        }
        .sortedByDescending { it.updatedAt }
        .take(limit)
        .map { it.toHistoryCard() }
        .toList()
