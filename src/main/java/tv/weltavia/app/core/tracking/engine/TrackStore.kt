/*
 * The engine loads rows once at start and saves full queue snapshots afterwards.
 */
package tv.weltavia.app.core.tracking.engine

import java.io.IOException

/**
 * 行缓冲的持久化接口。save 传入待持久化的全量行。
 */
interface TrackStore {
    fun load(): List<TrackRow>

    @Throws(IOException::class)
    fun save(rows: List<TrackRow>)
}
