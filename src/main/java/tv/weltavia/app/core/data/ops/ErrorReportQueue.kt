/*
 * Persists error reports as one JSON file each, named by write time, so they stay on disk until
 * they are read and deleted. enqueue skips duplicates and trims to the depth limit. pending drops
 * expired or unreadable files and returns the rest oldest first. remove deletes a handled file.
 * These three calls are synchronized on the instance.
 */
package tv.weltavia.app.core.data.ops

import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import tv.weltavia.app.core.model.cbJson

/**
 * 错误上报本地队列：把待上报的 [ErrorReport] 持久化到磁盘，供 [ErrorReportUploader] 读取上传。
 * 本队列不触网，只做文件 I/O。
 *
 * 每条报告一个文件（`{timestampMs}-{id}.json`），写入时按深度（[maxEntries]）裁剪，读取时按时效
 * （[maxAgeMs]）裁剪，超出时最旧的先删。同一 `(message, 堆栈首帧)` 在队列中最多一条。
 *
 * 入队永远不抛异常（`enqueue` 内整个受 `runCatching` 包裹）。
 */
class ErrorReportQueue(
    private val dir: File,
    private val maxEntries: Int = 20,
    private val maxAgeMs: Long = 7L * 24 * 3_600_000,
    private val json: Json = cbJson,
    private val clock: () -> Long = { System.currentTimeMillis() },
) {

    /** 写入一条报告（带指纹去重 + 深度裁剪）。从不抛异常。 */
    @Synchronized
    fun enqueue(report: ErrorReport) {
        runCatching {
            if (!dir.exists()) dir.mkdirs()
            val fp = fingerprint(report)
            // A file that fails to read or decode counts as no match, so a corrupt file never
            // blocks a new report.
            if (pendingFiles().any { runCatching { fingerprint(decode(it)) == fp }.getOrDefault(false) }) return@runCatching
            val ts = clock()
            val name = "$ts-${UUID.randomUUID().toString().take(8)}.json"
            File(dir, name).writeText(json.encodeToString(ErrorReport.serializer(), report))
            val pending = pendingFiles()
            // Files are sorted oldest first, so with the default limit of 20 a 21st file causes
            // only the oldest one to be deleted.
            if (pending.size > maxEntries) {
                pending.take(pending.size - maxEntries).forEach { it.delete() }
            }
        }
    }

    /**
     * 当前待上报（已裁剪时效之外）的条目快照，从最旧到最新排序。顺带删除超过 [maxAgeMs]
     * 或无法解析的文件。调用方读完、上传、按需 [remove]。
     */
    @Synchronized
    fun pending(): List<Pair<File, ErrorReport>> {
        val now = clock()
        val out = mutableListOf<Pair<File, ErrorReport>>()
        for (f in pendingFiles()) {
            // A name without a numeric prefix gets timestamp 0, so it counts as far older than the
            // age limit and is deleted.
            val ts = f.name.substringBefore('-').toLongOrNull() ?: 0L
            if (now - ts > maxAgeMs) { f.delete(); continue }
            val r = runCatching { decode(f) }.getOrNull()
            if (r == null) f.delete() else out += f to r
        }
        return out
    }

    /** 据 [file] 删除已上报条目。 */
    @Synchronized
    fun remove(file: File) {
        file.delete()
    }

    /** 当前队列中的文件总数（含尚未清理的过期项）。 */
    fun size(): Int = pendingFiles().size

    private fun pendingFiles(): List<File> =
        (dir.listFiles { f -> f.isFile && f.name.endsWith(EXT) } ?: emptyArray())
            .sortedBy { f -> f.name.substringBefore('-').toLongOrNull() ?: 0L }

    private fun decode(f: File): ErrorReport = json.decodeFromString(ErrorReport.serializer(), f.readText())

    private fun fingerprint(r: ErrorReport): String {
        // The top frame is the first line whose trimmed text starts with "at ", so message "boom"
        // with no stack yields "boom|".
        val topFrame = (r.stack.orEmpty().lineSequence().firstOrNull { it.trim().startsWith("at ") }.orEmpty()).trim()
        return r.message + "|" + topFrame
    }

    private companion object {
        const val EXT = ".json"
    }
}
