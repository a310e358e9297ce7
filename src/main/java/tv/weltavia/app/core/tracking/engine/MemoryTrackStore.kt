/*
 * Keeps saved rows in memory only; load returns the last list saved.
 */
package tv.weltavia.app.core.tracking.engine

/** 内存实现的行缓冲。 */
class MemoryTrackStore : TrackStore {
    @Volatile var rows: List<TrackRow> = emptyList()
    override fun load() = rows
    override fun save(rows: List<TrackRow>) { this.rows = rows.toList() }
}
