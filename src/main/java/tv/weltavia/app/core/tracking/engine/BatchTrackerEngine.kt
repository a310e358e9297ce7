/*
 * Queues tracking events in memory, posts them in batches to the endpoint the runtime reports, and
 * mirrors the queue to a TrackStore. track() appends a row and launches a flush once the queue
 * reaches batchSize. The ticker launched by start() flushes and saves every intervalMs, and
 * flush() sends even during backoff before it saves. Sends are serialized by sendLock, and a batch
 * leaves the queue only after it is accepted or dropped. The dirty flag, set under the queue
 * monitor, tells persistIfDirty whether a snapshot must be written. Stored rows are restored and
 * the timer runs only after start() is called.
 */
package tv.weltavia.app.core.tracking.engine

import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.weltavia.app.core.tracking.Tracker

/**
 * 批量埋点引擎。
 *
 * 契约：POST <endpoint>  body: {site, context{baseContext..., device_id, session_id}, events:[TrackRow...]} ，2xx 即成功。
 *  - track() 入队；队列达 [batchSize] 时立即尝试发送
 *  - 队列达 [batchSize] / 每 [intervalMs] / [flush] → 发送
 *  - 发送串行；失败指数退避，队列超 [maxQueue] FIFO 丢弃最旧
 *  - 磁盘持久化（[TrackStore]）：断网/冷启动不丢
 */
class BatchTrackerEngine(
    private val runtime: TrackRuntime,
    private val client: OkHttpClient,
    private val store: TrackStore,
    private val scope: CoroutineScope,
    private val io: CoroutineDispatcher = Dispatchers.IO,
    private val clock: () -> Long = System::currentTimeMillis,
    private val batchSize: Int = 10,
    private val intervalMs: Long = 5_000,
    private val maxQueue: Int = 500,
    private val maxPerRequest: Int = 50,
    private val logger: ((String) -> Unit)? = null,
) : Tracker {

    /**
     * encodeDefaults keeps TrackRow's default uid, page and empty payload in the output, and
     * explicitNulls=false leaves nulls out.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = false }
    /**
     * Only one flushInternal runs at a time, so the head batch is not posted twice at once;
     * failures and retryAt are only touched while it is held.
     */
    private val sendLock = Mutex()
    /**
     * Guarded by its own monitor; dirty is read and written under the same lock.
     */
    private val queue = ArrayDeque<TrackRow>()

    /** 最近一次 appPageView 的 page_key；事件未带 page_key 时用它补上 */
    @Volatile var currentPage: String = ""
        private set

    /** 本实例生成的随机 ID，写入每条事件的 sid */
    val sid: String = java.util.UUID.randomUUID().toString()

    // 自维护会话 ID：30 分钟不活跃即轮换，随每批的 context.session_id 上报。
    private val sessionLock = Any()
    /**
     * An empty id means no session has started yet; both fields are guarded by sessionLock.
     */
    private var sessionId: String = ""
    private var sessionLast: Long = 0L

    @Volatile private var started = false
    /**
     * Makes store.load run on the first start only.
     */
    private var restored = false
    private var ticker: Job? = null
    private var dirty = false
    private var failures = 0
    /**
     * Absolute clock time before which non-forced flushes return at once.
     */
    private var retryAt = 0L

    fun start() {
        if (started) return
        started = true
        // 冷启动加载剩余队列（io 取值失败回空）；合并到内存队尾以免覆盖启动早期已入队事件
        // A later start keeps the queue it has in memory, which already holds the stored rows.
        if (!restored) scope.launch {
            val loaded = withContext(io) { runCatching { store.load() }.getOrDefault(emptyList<TrackRow>()) }
            synchronized(queue) {
                // Rows tracked before the load finished go after the stored rows, e.g. loaded
                // [a,b] plus early [c] becomes [a,b,c], oldest first.
                val early = queue.toList()
                queue.clear()
                queue += loaded
                queue += early
                // Trimming after the merge drops the oldest stored rows first.
                trimLocked()
            }
        }
        restored = true
        // Each step is wrapped so that an exception from a send or save does not end the loop.
        ticker = scope.launch {
            while (isActive) {
                delay(intervalMs)
                runCatching { flushInternal(force = false) }
                runCatching { persistIfDirty() }
            }
        }
    }

    /**
     * Only the timer is cancelled, so a later start() relaunches it without reloading from the
     * store.
     */
    fun stop() { ticker?.cancel(); started = false }

    override fun track(event: String, payload: Map<String, Any?>) {
        // While tracking is disabled, events are dropped before they are queued.
        if (runtime.endpoint() == TrackEndpoint.Disabled) return
        val props = payload.toJsonObject()
        // A string page_key in the payload wins, e.g. page_key "home" gives "home"; otherwise the
        // last page view's key is used.
        val pk = (props["page_key"] as? JsonPrimitive)?.content ?: currentPage
        if (event == "appPageView" && pk.isNotEmpty()) currentPage = pk
        touchSession() // 推进会话超时时钟
        val row = TrackRow(event = event, uid = runtime.uid(), deviceId = runtime.deviceId(), sid = sid, page = pk, payload = props, ts = clock())
        // The size is read under the same lock as the add, so the threshold check sees this row.
        val n = synchronized(queue) { queue.addLast(row); dirty = true; trimLocked(); queue.size }
        if (n >= batchSize) scope.launch { runCatching { flushInternal(force = false) } }
    }

    /**
     * A forced send ignores backoff only; NotReady and Disabled are still honoured.
     */
    override suspend fun flush() { flushInternal(force = true); persistIfDirty() }

    /**
     * Marking dirty makes the save happen even if the queue has not changed since the last one.
     */
    suspend fun persist() { synchronized(queue) { dirty = true }; persistIfDirty() }

    fun pendingCount(): Int = synchronized(queue) { queue.size }

    private suspend fun flushInternal(force: Boolean) {
        sendLock.withLock {
            // After each accepted or dropped batch the loop sends the next one, until the queue is
            // empty or a send must be retried.
            while (true) {
                if (!force && clock() < retryAt) return // 退避中：等定时器/前台再试
                when (val ep = runtime.endpoint()) {
                    TrackEndpoint.NotReady -> return // 未就绪：队列原样等待
                    TrackEndpoint.Disabled -> { // 禁用：清空不发
                        synchronized(queue) { if (queue.isNotEmpty()) { queue.clear(); dirty = true } }
                        return
                    }
                    is TrackEndpoint.Url -> {
                        // Copies up to maxPerRequest rows from the head without removing them, so
                        // a failed send leaves them queued.
                        val batch = synchronized(queue) { queue.take(maxPerRequest) }
                        if (batch.isEmpty()) return
                        when (send(ep.url, batch)) {
                            SendResult.Ok, SendResult.Drop -> {
                                synchronized(queue) {
                                    // Each sent row is removed only while that same instance is
                                    // still at the head, so rows trimmed or cleared during the
                                    // send do not cause unsent rows to be removed.
                                    repeat(batch.size) { if (queue.firstOrNull() === batch[it]) queue.removeFirst() }
                                    dirty = true
                                }
                                failures = 0; retryAt = 0L
                            }
                            SendResult.Retry -> {
                                // Five failures at intervalMs 5000 set retryAt to now + 80000.
                                failures++; retryAt = clock() + backoffMs(failures)
                                synchronized(queue) { dirty = true }
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    private enum class SendResult { Ok, Retry, Drop } // Drop：重试无益的条目——出队丢弃（不阻塞队列）

    private suspend fun send(url: String, batch: List<TrackRow>): SendResult {
        val ctxJson = buildJsonObject {
            // Blank context values are left out of the body.
            runtime.baseContext().forEach { (k, v) -> if (v.isNotEmpty()) put(k, v) } // 空值不注入
            put("device_id", runtime.deviceId())
            // This may rotate an idle session but does not count as activity.
            val sid = currentSessionId()
            if (sid.isNotEmpty()) put("session_id", sid)
        }
        val body = buildJsonObject {
            put("site", runtime.siteKey())
            put("context", ctxJson)
            put("events", json.encodeToJsonElement(ListSerializer(TrackRow.serializer()), batch))
        }.toString()
        val req = Request.Builder().url(url).post(body.toRequestBody(JSON_MEDIA)).build()
        return withContext(io) {
            try {
                client.newCall(req).execute().use { resp ->
                    val respBody = runCatching { resp.body?.string().orEmpty().take(200) }.getOrDefault("")
                    logger?.invoke("track/batch ${batch.size} 条 → HTTP ${resp.code} $respBody")
                    when {
                        resp.isSuccessful -> SendResult.Ok
                        // 5xx / 408(超时) / 429(限流) → 暂时问题，指数退避重试；其余 4xx 重试无益 → 丢弃
                        resp.code >= 500 || resp.code == 408 || resp.code == 429 -> SendResult.Retry
                        else -> SendResult.Drop
                    }
                }
            } catch (e: IOException) {
                logger?.invoke("track/batch ${batch.size} 条 → 失败 ${e.javaClass.simpleName}: ${e.message}")
                SendResult.Retry // 网络异常（断网/超时/DNS）→ 留队退避
            } catch (e: IllegalArgumentException) {
                logger?.invoke("track/batch 丢弃：${e.message}")
                SendResult.Drop // 请求执行抛 IllegalArgumentException：重试无益，丢弃不死循环
            }
        }
    }

    private suspend fun persistIfDirty() {
        // The early return exits persistIfDirty; dirty is cleared before saving, and a failed save
        // is swallowed, so that snapshot is written again only after the queue is marked dirty
        // once more.
        val snapshot = synchronized(queue) { if (!dirty) return; dirty = false; queue.toList() }
        withContext(io) { runCatching { store.save(snapshot) } }
    }

    /**
     * Callers must hold the queue monitor.
     */
    private fun trimLocked() { while (queue.size > maxQueue) queue.removeFirst() } // 超上限丢最旧，抗长离线

    /**
     * The shift is capped at 6: with intervalMs 5000, failure 1 gives 5000, 2 gives 10000, and 7
     * or more gives 320000, cut to 300000.
     */
    private fun backoffMs(n: Int): Long = (intervalMs shl (n - 1).coerceIn(0, 6)).coerceAtMost(300_000)

    /** 触达会话（每条事件调用）：超 30min 不活跃 → 新 session_id。 */
    private fun touchSession() {
        synchronized(sessionLock) {
            val t = clock()
            // With the last event at 0, an event at 1800000 starts a new id.
            if (sessionId.isEmpty() || t - sessionLast >= SESSION_IDLE_MS) sessionId = java.util.UUID.randomUUID().toString()
            sessionLast = t
        }
    }

    /** 取当前会话 ID：已有会话超 30min 不活跃 → 新 id（不推进活跃时间）。 */
    private fun currentSessionId(): String {
        synchronized(sessionLock) {
            // sessionLast is not updated here, so only tracked events keep a session alive.
            if (sessionId.isNotEmpty() && clock() - sessionLast >= SESSION_IDLE_MS) sessionId = java.util.UUID.randomUUID().toString()
            return sessionId
        }
    }

    companion object {
        private val JSON_MEDIA = "application/json; charset=utf-8".toMediaType()

        /** 指数退避上限（失败最久 5 分钟再试）。 */
        const val MAX_BACKOFF_MS = 300_000L

        /** 会话超时（30min 不活跃 → 复位 session_id）。 */
        const val SESSION_IDLE_MS = 30L * 60_000
    }
}

/** 任意值 → [JsonObject]：null 与 [JsonNull] 丢弃，字符串/数字/布尔转原始值，其余取 toString()。 */
internal fun Map<String, Any?>.toJsonObject(): JsonObject = buildJsonObject {
    // Numbers and booleans stay typed, while other objects such as enums become their toString()
    // text.
    forEach { (k, v) ->
        when (v) {
            null -> Unit
            is JsonElement -> if (v !is JsonNull) put(k, v)
            is String -> put(k, v)
            is Number -> put(k, v)
            is Boolean -> put(k, v)
            else -> put(k, v.toString())
        }
    }
}
