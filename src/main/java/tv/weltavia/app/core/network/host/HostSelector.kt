/*
 * Picks which base URL the app's relative API paths are sent to, from built-in hosts, the last
 * host that worked and, if the site allows it, domains reported by a server. The store is cleaned
 * first, then the current base is seeded from it; after that, probe races every candidate and
 * commits the winner through choose and mergeRemoteDomains. reportNetworkFailure moves the current
 * base to the next candidate, and resolve joins paths onto whatever base is current. The candidate
 * list and the store's remote pool share one lock, and the current base lives in a StateFlow that
 * observers can collect.
 */
package tv.weltavia.app.core.network.host

import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.SystemDomain
import tv.weltavia.app.core.model.asStringOrNull
import tv.weltavia.app.core.network.UrlResolver
import tv.weltavia.app.core.network.envelope.Envelope
import tv.weltavia.app.core.network.headerSafe

/**
 * [UrlResolver] + 候选域名调度。
 *
 *  - 候选池 = builtin base_url + store 存的上次成功者 + 远端 `/api/system/domains` 返回的域名
 *  - 探活策略 = 多候选并发，首个 HTTP 成功 + Envelope 可解密且 status=y 的赢
 *  - 轻度排序 = 上次成功者优先
 *  - 全域不可用 → [probe] 返回 winner=null，交 UI 层决定展示什么提示
 *
 * 跨站点安全 (site.acceptRemoteDomains 开关):
 *  - true : 远端返回的域名合入候选池 + 落盘到 store
 *  - false: 完全忽略远端域名, 只信任 [SiteConfig.baseUrls] builtin,
 *    构造时一次性把 store 内任何非 builtin 数据清掉
 */
class HostSelector(
    private val site: SiteConfig,
    private val store: HostStore,
    private val probeClient: OkHttpClient,
    private val json: Json,
    private val deviceIdProvider: () -> String = { "" },
) : UrlResolver {

    // Guards reads and writes of the store's remote pool and the failure rotation so that these
    // steps are not interleaved.
    private val lock = Any()

    // builtin 域名一次性 normalize 去重, 跨站点都用得上
    private val builtins: List<String> = site.baseUrls.map(::normalize).distinct()

    // Initializers run in declaration order, so this purge happens before _current calls
    // initialBase and that call reads the already-cleaned store.
    init {
        // 禁止合入远端域名的站点: 启动时一次性把 store 内非 builtin 数据清掉,
        // 防止上次运行残留的数据让本次请求跳走.
        if (!site.acceptRemoteDomains) {
            purgeNonBuiltin()
        }
    }

    // builtins.first() in initialBase throws if baseUrls is empty; normalize in the builtins
    // initializer throws on any malformed entry.
    private val _current = MutableStateFlow(initialBase())
    val current: StateFlow<String> = _current.asStateFlow()

    // Gives a plain snapshot of the same value that the current flow publishes.
    val currentBaseUrl: String get() = _current.value

    /** 候选顺序：上次成功 > builtin > 远端域名。
     *
     * 不接受远端域名的站点, 远端池强制清空, 即使 store 内有残留也不暴露给上层. */
    fun candidates(): List<String> = synchronized(lock) {
        // distinct keeps the first occurrence, so with lastGood b, builtins [a, b] and remote [c]
        // the result is [b, a, c].
        val remote = if (site.acceptRemoteDomains) store.remoteDomains() else emptyList()
        val pool = listOfNotNull(store.lastGood()) + builtins + remote
        pool.mapNotNull(::normalizeOrNull)
            .filter { site.acceptRemoteDomains || it in builtins }
            .distinct()
    }

    private fun initialBase(): String {
        // store.lastGood 在 "可信" 站点应优先用上次成功者; 不可信站点校验是否仍在 builtin.
        val candidate = store.lastGood()
            ?.let(::normalizeOrNull)
            ?.takeIf { site.acceptRemoteDomains || it in builtins }
        // A stored lastGood that is malformed, or that is not built in on a restricted site, falls
        // back to the first builtin.
        return candidate ?: builtins.first()
    }

    /** 一次性把 store 的远端域名池和 lastGood 清成 builtin 范围, 仅在 acceptRemoteDomains=false 时调用. */
    private fun purgeNonBuiltin() {
        // 远端池强制清空
        if (store.remoteDomains().isNotEmpty()) {
            // Only writes when there is something to clear, which avoids a store write on every
            // start.
            store.setRemoteDomains(emptyList())
        }
        // lastGood 不在 builtin 范围 → 清掉, 由 initialBase 自动 fallback builtins.first()
        val last = store.lastGood()
        // Compares the normalized form, so a stored value that differs only by a trailing slash or
        // a default port still counts as built in.
        if (last != null && normalizeOrNull(last) !in builtins) {
            store.clearLastGood()
        }
    }

    /**
     * 并发探活所有候选，首个请求成功且返回 Envelope 可解密 (status=y) 的 Base 赢。
     * 有赢家时切换到该 base 并合入其返回的远端域名；全部失败或超时则 winner=null。
     */
    suspend fun probe(timeoutMs: Long = 8_000L): ProbeResult {
        // Takes the candidate list once, so domains merged while the probe runs are not raced in
        // this round.
        val candidates = candidates()
        val client = probeClient.newBuilder()
            .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        val start = System.currentTimeMillis()
        val failures = mutableMapOf<String, String>()

        // 并发探活, 首个成功者胜出; 其余未完成的任务取消
        val httpWinner = withTimeoutOrNull(timeoutMs + 500) {
            coroutineScope {
                val jobs = candidates.map { base ->
                    base to async { runCatching { probeOne(client, base) } }
                }.toMutableList()
                var winner: Pair<String, List<SystemDomain>>? = null
                while (jobs.isNotEmpty() && winner == null) {
                    // select resumes with whichever remaining job finishes first, whether it
                    // succeeded or failed, because runCatching turns exceptions into a Result.
                    val (base, result) = select<Pair<String, Result<List<SystemDomain>>>> {
                        jobs.forEach { (b, job) -> job.onAwait { b to it } }
                    }
                    // Candidates are distinct, so this removes exactly the job that just finished.
                    jobs.removeAll { it.first == base }
                    result.onSuccess { winner = base to it }
                        .onFailure { failures[base] = it.message ?: it.javaClass.simpleName }
                }
                // Cancels the slower probes once a winner is found; they are not left to finish in
                // the background.
                jobs.forEach { it.second.cancel() }
                winner
            }
        }
        httpWinner?.let { (winnerBase, domains) ->
            choose(winnerBase)
            mergeRemoteDomains(domains)
        }
        return ProbeResult(
            winner = httpWinner?.first,
            costMs = System.currentTimeMillis() - start,
            candidates = candidates,
            failures = failures,
        )
    }

    private suspend fun probeOne(client: OkHttpClient, base: String): List<SystemDomain> {
        val reqId = Envelope.newRequestId()
        // Empty data and token with the device id, sealed under the site master key and the
        // request id that the response is later checked against.
        val payload = buildJsonObject {
            put("data", JsonObject(emptyMap()))
            put("token", JsonPrimitive(""))
            put("deviceId", JsonPrimitive(deviceIdProvider()))
        }
        val envelope = Envelope.seal(payload.toString(), reqId, site.masterKey)
        val req = Request.Builder()
            .url("$base/api/system/domains")
            .header("requestId", reqId)
            .header("X-Site-Id", site.siteId.headerSafe())
            .header("deviceType", site.deviceType.headerSafe())
            .header("version", site.versionName.headerSafe())
            .header("time", Envelope.timeHeader())
            .header("language", site.language.headerSafe())
            .post(envelope.toRequestBody("text/plain".toMediaType()))
            .build()
        client.newCall(req).await().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val text = resp.body?.string().orEmpty()
            val root = Envelope.decodeResponse(text, reqId, site.masterKey, json)
            if (root["status"].asStringOrNull() != "y") throw IOException("status=${root["status"]}")
            // A missing or non-array data field still counts as a win, with no domains to merge.
            val data = root["data"] as? JsonArray ?: return emptyList()
            return data.mapNotNull { el ->
                runCatching { json.decodeFromJsonElement(SystemDomain.serializer(), el) }.getOrNull()
            }
        }
    }

    fun choose(baseUrl: String) {
        // Throws on malformed input, unlike the merge methods, which drop bad entries.
        val normalized = normalize(baseUrl)
        _current.value = normalized
        store.setLastGood(normalized)
    }

    /**
     * 网络失败时轮换到候选池中的下一个域名。
     *
     *  - 一次失败 = 一次域名切换
     *  - 并发控制：`synchronized(lock)` 防多个失败 worker 同时各自轮换导致域名乱序
     *
     * @param failedBase 触发失败的 base URL (与 [_current] 比对, 防 stale 触发)
     * @return 切到的新 base URL；failedBase 不是当前 base 时返回当前 base；候选不足两个时返回 null
     */
    fun reportNetworkFailure(failedBase: String): String? = synchronized(lock) {
        // 仅当失败来自**当前激活**的 base 时才轮换 —— 防止并发多个失败 worker 已轮换后,
        // 其它 worker 因 stale failedBase 又触发几次冗余轮换
        if (_current.value != failedBase) return _current.value
        // If failedBase equals the current base but is not in the list, indexOf gives -1 and the
        // rotation lands on index 0.
        val candidates = candidates()
        if (candidates.size <= 1) return null
        // With candidates [a, b, c] and failed c, the index is (2 + 1) mod 3 = 0, so it wraps to
        // a; lastGood is not updated here.
        val newBase = candidates[(candidates.indexOf(failedBase) + 1).mod(candidates.size)]
        _current.value = newBase
        return newBase
    }

    fun mergeRemoteDomains(domains: List<SystemDomain>) {
        // 不接受远端域名的站点: 完全忽略, 永不落盘 / 永不切到该候选.
        if (!site.acceptRemoteDomains) return
        val urls = domains.mapNotNull { normalizeOrNull(it.url) }
        // Returns early so that an empty or fully malformed list causes no store write.
        if (urls.isEmpty()) return
        synchronized(lock) {
            // New domains come first and older ones are trimmed: 5 new plus 8 stored with one
            // overlap gives 12, which is cut to 10.
            val merged = (urls + store.remoteDomains()).distinct().take(MAX_REMOTE)
            store.setRemoteDomains(merged)
        }
    }

    /** 公开入口: 把 url 列表合入候选池. 同 [mergeRemoteDomains], 但接受 String 列表. */
    fun mergeTrustedDomains(urls: List<String>) {
        if (!site.acceptRemoteDomains) return
        // Same filtering, ordering and cap of ten as mergeRemoteDomains, applied to raw strings.
        val normalized = urls.mapNotNull(::normalizeOrNull)
        if (normalized.isEmpty()) return
        synchronized(lock) {
            val merged = (normalized + store.remoteDomains()).distinct().take(MAX_REMOTE)
            store.setRemoteDomains(merged)
        }
    }

    override fun resolve(pathOrUrl: String): String {
        // Absolute URLs bypass host selection entirely.
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) return pathOrUrl
        // Protocol-relative references always get https.
        if (pathOrUrl.startsWith("//")) return "https:$pathOrUrl"
        return buildString {
            append(_current.value)
            // Adds one slash between base and path; normalized bases never end in a slash, so no
            // double slash appears.
            if (!pathOrUrl.startsWith("/")) append('/')
            append(pathOrUrl)
        }
    }

    // winner is null when every probe failed or the outer timeout expired; failures maps each
    // failed base to its error message or exception name.
    data class ProbeResult(
        val winner: String?,
        val costMs: Long,
        val candidates: List<String>,
        val failures: Map<String, String>,
    )

    companion object {
        private const val MAX_REMOTE = 10

        /**
         * 规范化域名字符串：无协议时补 `https://` 并去尾 `/`。非法返回 null，不抛。
         *
         * 已带 `http://` 的保持原样，不强转为 `https://`。
         */
        fun normalizeOrNull(raw: String): String? {
            var s = raw.trim()
            if (s.isEmpty()) return null
            if (!s.startsWith("http://") && !s.startsWith("https://")) s = "https://$s"
            // Query and fragment are dropped because only scheme, host, port and path are rebuilt
            // below.
            val url = s.toHttpUrlOrNull() ?: return null
            // 统一 base 形式：无尾斜杠、省略默认端口，非默认端口显式带上
            val path = url.encodedPath.trimEnd('/')
            val port = if (
                (url.scheme == "https" && url.port == 443) ||
                (url.scheme == "http" && url.port == 80)
            ) "" else ":${url.port}"
            return "${url.scheme}://${url.host}$port$path"
        }

        fun normalize(raw: String): String =
            normalizeOrNull(raw) ?: error("非法 base URL: $raw")
    }
}
