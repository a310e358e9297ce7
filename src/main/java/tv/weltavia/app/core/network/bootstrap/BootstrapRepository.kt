/*
 * Fetches a signed bootstrap configuration from every configured source URL in parallel, verifies
 * each response, and keeps the one with the largest issuedAt. A mutex serialises refresh calls,
 * and a last-attempt timestamp kept in the store throttles non-forced refreshes. An accepted
 * config is persisted raw with its issuedAt, mirrored into the in-memory cache that cached()
 * reads, and its domains are merged into the host selector. If the newest fetched config is older
 * than the one already accepted, the previously trusted cached config is reapplied instead.
 */
package tv.weltavia.app.core.network.bootstrap

import java.io.IOException
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.BootstrapConfig
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.network.host.await

/**
 * 拉取并缓存远程 bootstrap 配置。请求发往各 bootstrap 源 URL,
 * 经 [BootstrapVerifier] 验签,通过后才让域名进入 [HostSelector]。
 *
 * 拉到的配置比已接受的旧时回退到本地缓存的上一份已信任配置。
 * 调用方可在后台发起 [refresh],同时用 [cached] 取上一份值。
 */
class BootstrapRepository(
    private val site: SiteConfig,
    private val verifier: BootstrapVerifier,
    private val store: BootstrapStore,
    private val client: OkHttpClient,
    private val hosts: HostSelector,
    private val nowMs: () -> Long = { System.currentTimeMillis() },
) {
    // Updated carries the config whose domains were applied, Skipped means disabled or throttled,
    // and Failed maps each source URL, plus an optional "rollback" key, to why it was not used.
    sealed interface Outcome {
        data class Updated(val config: BootstrapConfig) : Outcome
        data object Skipped : Outcome
        data class Failed(val reasons: Map<String, String>) : Outcome
    }

    @Volatile private var cachedConfig: BootstrapConfig? = null
    // Separate flag so that a store with no valid config yields null once, without rereading
    // storage on every cached() call.
    @Volatile private var cacheLoaded = false
    private val mutex = Mutex()

    /** 上一份已信任配置(从本地存储取出并重新验签);无则 null。只在首次调用时读取存储。 */
    fun cached(): BootstrapConfig? {
        if (!site.bootstrapEnabled) return null
        if (!cacheLoaded) {
            val raw = store.acceptedRaw()
            // The stored raw text is verified again, and any result other than Ok leaves the cache
            // null.
            cachedConfig = raw?.let { verifier.verify(it) }?.let { (it as? BootstrapVerifier.Result.Ok)?.config }
            cacheLoaded = true
        }
        return cachedConfig
    }

    /**
     * 并发拉取所有源、验签、回滚防护,取 issued_at 最大的一份。
     * 未强制且距上次尝试不足 [MIN_INTERVAL_MS] 时跳过。
     * 成功则写缓存并把最新 domains 合入 [HostSelector]。
     */
    suspend fun refresh(force: Boolean, timeoutMs: Long = 8_000): Outcome = mutex.withLock {
        if (!site.bootstrapEnabled) return Outcome.Skipped
        val now = nowMs()
        // For example, a last attempt two hours ago gives 2h < 6h, so a non-forced call returns
        // Skipped.
        if (!force && (now - store.lastAttemptAtMs()) < MIN_INTERVAL_MS) return Outcome.Skipped
        // Recorded before any network work, so failed attempts also count toward the interval.
        store.setLastAttemptAtMs(now)

        // The derived client caps each whole call, connect through body read, at timeoutMs.
        val http = client.newBuilder()
            .callTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .build()
        val reasons = LinkedHashMap<String, String>()
        val accepted = coroutineScope {
            site.bootstrapUrls.map { url ->
                async {
                    runCatching { fetch(http, url) }.fold(
                        onSuccess = { raw ->
                            when (val r = verifier.verify(raw)) {
                                is BootstrapVerifier.Result.Ok -> raw to r.config
                                is BootstrapVerifier.Result.Rejected -> {
                                    // The async children may run on different threads, so writes
                                    // to the shared map are synchronised.
                                    synchronized(reasons) { reasons[url] = r.reason }
                                    null
                                }
                            }
                        },
                        onFailure = {
                            synchronized(reasons) { reasons[url] = it.message ?: it.javaClass.simpleName }
                            null
                        },
                    )
                }
            }.awaitAll().filterNotNull()
        }

        // When no source passes verification, the collected per-URL reasons are returned.
        val best = accepted.maxByOrNull { it.second.issuedAt }
            ?: return Outcome.Failed(reasons)
        val (raw, config) = best

        val current = store.acceptedIssuedAt()
        // Rollback guard, compared against the issuedAt stored with the last accepted raw config.
        if (!BootstrapVerifier.isNewerOrSame(config, current)) {
            // 拉到的配置比已接受的旧 → 回退到缓存中的上一份
            val fallback = cached()
            return if (fallback != null) {
                applyDomains(fallback)
                Outcome.Updated(fallback)
            } else {
                // plus returns a new map that adds the rollback reason to the per-URL ones.
                reasons.plus("rollback" to "issued_at ${config.issuedAt} < $current").let { Outcome.Failed(it) }
            }
        }

        // Persist first, then set the memory cache and mark it loaded so that cached() returns
        // this config without reading the store.
        store.saveAccepted(raw, config.issuedAt)
        cachedConfig = config
        cacheLoaded = true
        applyDomains(config)
        return Outcome.Updated(config)
    }

    private fun applyDomains(config: BootstrapConfig) {
        if (config.domains.isNotEmpty()) hosts.mergeTrustedDomains(config.domains)
    }

    private suspend fun fetch(http: OkHttpClient, url: String): String {
        val req = Request.Builder()
            .url(url)
            .header("Cache-Control", "no-cache")
            .get()
            .build()
        http.newCall(req).await().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val body = resp.body ?: throw IOException("空响应")
            // contentLength is -1 when the size is unknown, so this only rejects declared sizes,
            // and the buffered check below covers the rest.
            if (body.contentLength() > MAX_BODY) throw IOException("响应过大")
            val source = body.source()
            // Buffers at most MAX_BODY + 1 bytes; for example, a 65,537-byte body fills the buffer
            // past 65,536 and is rejected.
            source.request(MAX_BODY + 1)
            if (source.buffer.size > MAX_BODY) throw IOException("响应过大")
            return source.buffer.readUtf8()
        }
    }

    companion object {
        /** 防滥拉间隔:6 小时 */
        const val MIN_INTERVAL_MS = 6L * 60 * 60 * 1000L
        private const val MAX_BODY = 64 * 1024L
    }
}
