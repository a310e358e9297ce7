/*
 * Sends a playback failure diagnostic as a JSON POST to a path resolved by UrlResolver. report
 * checks the record and builds the body on the caller's thread. It then launches the call in the
 * application scope on the IO dispatcher, so the caller never waits.
 */
package tv.weltavia.app.feature.detail.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.network.UrlResolver
import tv.weltavia.app.core.network.di.PlainHttpClient

/**
 * 播放失败诊断上报。fire-and-forget 走 [client] 在 IO 线程 POST，失败异常静默吞掉、不抛。
 */
@Singleton
class PlaybackFailureReporter @Inject constructor(
    @PlainHttpClient private val client: OkHttpClient,
    private val resolver: UrlResolver,
    @ApplicationScope private val scope: CoroutineScope,
) {

    /**
     * 异步上报一次失败。结构上无效（mediaId 非正 / lineCode 为空）直接跳过、啥都不发。
     */
    fun report(record: PlaybackFailureRecord, recovered: Boolean) {
        // Example: mediaId 0 or lineCode "" returns before any JSON is built or any coroutine is
        // launched.
        if (record.mediaId <= 0 || record.lineCode.isEmpty()) return
        val payload = buildJsonObject {
            put("media_id", record.mediaId)
            // Empty episode names and hosts are left out just like nulls, while episodeId is sent
            // whenever it is non-null, even if it is zero.
            record.episodeName?.takeIf(String::isNotEmpty)?.let { put("episode", it) }
            record.episodeId?.let { put("episode_id", it) }
            put("line_code", record.lineCode)
            put("reason", record.reason)
            put("recovered", recovered)
            record.host?.takeIf(String::isNotEmpty)?.let { put("host", it) }
        }
        scope.launch(Dispatchers.IO) {
            // runCatching also covers URL resolution and parsing, so a malformed URL fails
            // silently too.
            runCatching {
                val request = Request.Builder()
                    .url(resolver.resolve(PATH))
                    .post(Json.encodeToString(JsonObject.serializer(), payload).toRequestBody(JSON))
                    .build()
                // Closing the response releases the connection. The status code is never checked,
                // so non-2xx replies are treated as done.
                client.newCall(request).execute().close()
            }
        }
    }

    companion object {
        /** 上报端点：POST `/_playback-failure`。 */
        const val PATH = "/_playback-failure"

        private val JSON = "application/json".toMediaType()
    }
}
