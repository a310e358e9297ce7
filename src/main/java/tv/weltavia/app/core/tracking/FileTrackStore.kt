/*
 * Keeps the whole TrackRow list as one JSON array in a single file, read and rewritten in full on
 * every call; load and save are synchronized on the same instance, so they never overlap on it.
 */
package tv.weltavia.app.core.tracking

import java.io.File
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import tv.weltavia.app.core.tracking.engine.TrackRow
import tv.weltavia.app.core.tracking.engine.TrackStore

/** 极简文件持久化：整个列表一次读写。 */
public class FileTrackStore(private val file: File) : TrackStore {

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val serializer = ListSerializer(TrackRow.serializer())

    @Synchronized
    override fun load(): List<TrackRow> {
        if (!file.exists()) return emptyList()
        return runCatching { json.decodeFromString(serializer, file.readText()) }
            .getOrElse {
                // 文件损坏：删掉文件，返回空列表
                file.delete()
                emptyList()
            }
    }

    @Synchronized
    override fun save(rows: List<TrackRow>) {
        // An empty list deletes the file instead of writing an empty array, and load then takes
        // the missing-file branch and returns an empty list.
        if (rows.isEmpty()) {
            file.delete()
            return
        }
        // Rows are written to a .tmp sibling and then renamed over the target; if that rename
        // fails, the target is deleted and the rename tried once more.
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(json.encodeToString(serializer, rows))
        if (!tmp.renameTo(file)) {
            file.delete(); tmp.renameTo(file)
        }
    }
}
