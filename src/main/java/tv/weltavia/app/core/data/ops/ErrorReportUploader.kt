/*
 * Sends queued error reports one at a time over OkHttp and deletes each from the queue right after
 * its request counts as delivered. flush runs on the IO dispatcher, stops at the first failure and
 * returns how many reports were removed.
 */
package tv.weltavia.app.core.data.ops

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.weltavia.app.core.model.cbJson

/**
 * 将 [ErrorReportQueue] 的待上报条目逐条发送到 `POST /_error-report`，请求体为单条 [ErrorReport] 的 JSON。
 *
 * 最佳努力：成功响应与除 429 以外的 4xx 均视为已送达并从队列删除（重发也无法修复）。5xx、429
 * 或异常则放弃本次批次、剩余条目保留在队列中，等下次调用再试，不做退避重试。逐条删除，故部分上传也是安全的。
 */
class ErrorReportUploader(
    private val client: OkHttpClient,
    private val queue: ErrorReportQueue,
    private val baseUrl: () -> String,
    private val json: Json = cbJson,
) {
    /** 发送待上报批次，返回本次成功上传条数。 */
    suspend fun flush(): Int = withContext(Dispatchers.IO) {
        var uploaded = 0
        for ((file, report) in queue.pending()) {
            // send either returns true or throws, so any exception, including network errors and
            // the thrown status, becomes false here.
            val ok = runCatching { send(report) }.getOrDefault(false)
            if (!ok) break // 临时失败 —— 放弃本批但留在队列，下次再试
            queue.remove(file)
            uploaded++
        }
        uploaded
    }

    private fun send(report: ErrorReport): Boolean {
        val url = baseUrl().trimEnd('/') + PATH
        val body = json.encodeToString(ErrorReport.serializer(), report)
            .toRequestBody("application/json".toMediaType())
        client.newCall(Request.Builder().url(url).post(body).build()).execute().use { resp ->
            // 4xx（含 400/413）重发也无法修复 → 视为已消费而丢弃；仅 5xx / 429 视为临时失败，抛出以保留在队列中。
            if (!resp.isSuccessful && resp.code != 400 && resp.code != 413 && (resp.code >= 500 || resp.code == 429)) {
                throw IOException("HTTP ${resp.code}")
            }
            return true
        }
    }

    companion object {
        const val PATH = "/_error-report"
    }
}
