/*
 * Stand-in for the app's backend, which can't be had here (NOT the real service). It speaks the app's wire protocol
 * (sealed envelope on POST /api/<path>, the signed bootstrap document, the plain side endpoints) and does the work on
 * in-memory state seeded from stubs/data.json. JDK HttpServer + kotlinx-serialization-json + the app's Envelope.
 * Run: tv.weltavia.stub.StubServerKt <port> [https=<port>] [key=<master key>] [data=<file>] [truststore=<file>]
 */
package tv.weltavia.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.Signature
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import tv.weltavia.app.core.network.envelope.Envelope

class StubServer(
    private val port: Int = 0,
    /** Port of the HTTPS listener (same routes; the APK URL is served there because the app only takes https). < 0 = none. */
    private val httpsPort: Int = 0,
    /** The shared secret the envelope keys are derived from (`SiteConfig.masterKey`). */
    @Volatile var masterKey: String = DEFAULT_MASTER_KEY,
    dataFile: File = File(System.getProperty("stub.data") ?: "stubs/data.json"),
    val siteId: String = "weltavia",
    private val host: String = "127.0.0.1",
) {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }
    val state = StubState(json.parseToJsonElement(dataFile.readText()).jsonObject)
    private val api = StubApi(state) { androidRecord() }
    private val signingKeys: KeyPair = ecKeys()
    private val tlsKeys: KeyPair = ecKeys()

    /** Base64 X.509 (SubjectPublicKeyInfo) P-256 key that signs the bootstrap document: the app's `bootstrapPublicKeys`. */
    val bootstrapPublicKey: String = Base64.getEncoder().encodeToString(signingKeys.public.encoded)

    /** Self-signed certificate of the HTTPS listener (SAN 127.0.0.1, localhost); trust it through [writeTrustStore]. */
    val certificate: X509Certificate = StubMedia.selfSignedCertificate(tlsKeys)

    /** Domains the bootstrap document names; null = this server's [baseUrl]. */
    @Volatile var bootstrapDomains: List<String>? = null

    /** Received side traffic, kept for tests. */
    val errorReports = CopyOnWriteArrayList<JsonObject>()
    val playbackFailures = CopyOnWriteArrayList<JsonObject>()
    val trackerBatches = CopyOnWriteArrayList<JsonObject>()
    /** `/api` paths in the order they arrived (e.g. "system/domains"). */
    val apiCalls = CopyOnWriteArrayList<String>()
    /** `/media` requests (path and query) in the order they arrived. */
    val mediaRequests = CopyOnWriteArrayList<String>()
    /** Lines whose media answer with this HTTP status instead of the clip (lid → status): a line that is down. */
    val mediaFailures = ConcurrentHashMap<Long, Int>()

    private var http: HttpServer? = null
    private var https: HttpsServer? = null
    private var executor: ExecutorService? = null
    private val images = ConcurrentHashMap<String, ByteArray>()
    private var apkCache: Pair<String, ByteArray>? = null

    val baseUrl: String get() = "http://$host:${http!!.address.port}"
    val httpsBaseUrl: String? get() = https?.let { "https://$host:${it.address.port}" }
    val bootstrapUrl: String get() = baseUrl + BOOTSTRAP_PATH

    fun start(): StubServer {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
        executor = pool
        http = HttpServer.create(InetSocketAddress(host, port), 0).apply { createContext("/", ::handle); setExecutor(pool); start() }
        if (httpsPort >= 0) {
            val ks = KeyStore.getInstance("PKCS12").apply { load(null); setKeyEntry("stub", tlsKeys.private, PASS, arrayOf(certificate)) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, PASS) }
            val ctx = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
            // Builds JSSE's TLS tables now, with the providers of this moment: done lazily on the first request, after
            // Robolectric has put Conscrypt first, they fail to initialise and every later handshake dies silently.
            ctx.createSSLEngine()
            https = HttpsServer.create(InetSocketAddress(host, httpsPort), 0).apply {
                httpsConfigurator = HttpsConfigurator(ctx); createContext("/", ::handle); setExecutor(pool); start()
            }
        }
        return this
    }

    fun stop() {
        http?.stop(0)
        https?.stop(0)
        executor?.shutdownNow()
    }

    // ─── hooks for tests (what an operator or the clock would do) ────────────
    /** Marks a token expired (the raw token or the composite `<token>_<user_id>` the app sends); user endpoints then answer 2002. */
    fun expireToken(token: String): Boolean = synchronized(state) {
        state.sessions.values.filter { it.token == token || it.token.startsWith(token + "_") }.onEach { it.expired = true }.isNotEmpty()
    }

    /** Expires every token of a user; returns how many. */
    fun expireUser(username: String): Int = synchronized(state) {
        val id = state.users.first { it.username == username }.id
        state.sessions.values.filter { it.userId == id && !it.expired }.onEach { it.expired = true }.size
    }

    /** The QR login credential issued to [username] (what `login/qrcode` accepts). */
    fun qrCredential(username: String): String = synchronized(state) { state.users.first { it.username == username }.qrCredential }

    fun trackerEventCount(): Int = trackerBatches.sumOf { it.arr("events").size }

    /** Publishes an Android release (in `system/info` and the bootstrap); the APK is made for it and served over HTTPS. */
    fun publishUpdate(versionCode: Long, versionName: String, notes: String = "", force: Boolean = false, minVersionCode: Long? = null) =
        synchronized(state) {
            state.update = o("version_code" to versionCode, "version_name" to versionName, "min_version_code" to minVersionCode, "notes" to notes, "force" to yn(force))
        }

    /** An operator answers a ticket (optionally closing it): an unread operator message plus a notification to its owner. */
    fun operatorReply(ticketId: Long, body: String, status: String? = null) = synchronized(state) {
        val k = state.tickets.first { it.id == ticketId }
        val now = state.now()
        k.messages += Message(state.nextId(), "operator", body, now, false)
        k.lastActivity = now
        if (status != null) k.status = status
        state.notify(state.user(k.userId), if (status == "resolved" || status == "rejected") "complaint_result" else "feedback_reply",
            o("kind" to k.kind, "note" to body, "status" to k.status, "complaint_id" to k.id))
    }

    /** A new episode goes up: users who favourited the title get a `new_episodes` notification. Returns the episode id. */
    fun addEpisode(titleId: Long, name: String, durationSeconds: Int = 1500): Long = synchronized(state) {
        val t = state.title(titleId)
        val e = t.addEpisode((t.episodes.maxOfOrNull { it.id } ?: (titleId * 10)) + 1, name, durationSeconds)
        state.users.filter { titleId in it.favorites }.forEach {
            state.notify(it, "new_episodes", o("title" to t.title, "to" to t.episodes.size, "media_id" to t.id))
        }
        e.id
    }

    /** Writes a PKCS12 trust store holding [certificate] (for `-Djavax.net.ssl.trustStore=…`). */
    fun writeTrustStore(file: File, password: String = "changeit") {
        val ks = KeyStore.getInstance("PKCS12").apply { load(null); setCertificateEntry("weltavia-stub", certificate) }
        file.outputStream().use { ks.store(it, password.toCharArray()) }
    }

    // ─── HTTP ────────────────────────────────────────────────────────────────
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val origin = (if (ex is HttpsExchange) "https" else "http") + "://" + (ex.requestHeaders.getFirst("Host") ?: "$host:${ex.localAddress.port}")
            when {
                path.startsWith("/api/") -> api(ex, path.removePrefix("/api/"), origin)
                path == BOOTSTRAP_PATH -> send(ex, 200, "application/json", bootstrapDocument())
                path == "/_error-report" -> collect(ex, errorReports)
                path == "/_playback-failure" -> collect(ex, playbackFailures)
                path == TRACK_PATH -> collect(ex, trackerBatches)
                path.startsWith("/img/") -> image(ex, path)
                path.startsWith("/media/") -> media(ex, path)
                path.startsWith("/app/") -> apk(ex, path)
                else -> page(ex, path)
            }
        } catch (e: Exception) {
            runCatching { send(ex, 500, TEXT, "stub error: $e") }
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, path: String, origin: String) {
        if (ex.requestMethod != "POST") return send(ex, 405, TEXT, "POST only")
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        fun fail(code: Int, msg: String) = send(ex, 200, TEXT, o("status" to "n", "error" to msg, "errorCode" to code).toString())
        val rid = ex.requestHeaders.getFirst("requestId") ?: return fail(1001, "缺少 requestId")
        ex.requestHeaders.getFirst("X-Site-Id")?.let { if (it != siteId) return fail(1001, "站点不符") }
        val key = masterKey
        val payload = runCatching { json.parseToJsonElement(Envelope.open(body, rid, key)).jsonObject }.getOrNull()
            ?: return fail(1001, "报文无法解密")
        val call = ApiCall(payload.obj("data") ?: o(), payload.str("token").orEmpty(),
            payload.str("deviceId").orEmpty(), origin)
        apiCalls += path
        val data = try {
            synchronized(state) { api.handle(path, call) } ?: return send(ex, 404, TEXT, "no such endpoint: $path")
        } catch (e: StubError) {
            return fail(e.code, e.message.orEmpty())
        }
        send(ex, 200, TEXT, Envelope.seal(o("status" to "y", "data" to data).toString(), rid, key))
    }

    /** The current Android release as `app.android`, with the APK's https URL, SHA-256 and size; null when none is published. */
    private fun androidRecord(): JsonObject? {
        val u = state.update ?: return null
        val base = httpsBaseUrl ?: return null
        val bytes = apkBytes(u)
        return JsonObject(u + o("apk_url" to "$base/app/${apkName(u)}", "apk_sha256" to sha256Hex(bytes), "apk_size" to bytes.size))
    }

    private fun apkName(u: JsonObject) = "$siteId-${u.str("version_name")}.apk"

    private fun apkBytes(u: JsonObject): ByteArray = synchronized(this) {
        apkCache?.takeIf { it.first == apkName(u) }?.second
            ?: StubMedia.apk(u.str("version_name").orEmpty(), u.long("version_code") ?: 0).also { apkCache = apkName(u) to it }
    }

    private fun bootstrapDocument(): String {
        val payload = o("v" to 1, "site" to siteId, "issued_at" to System.currentTimeMillis(), "domains" to (bootstrapDomains ?: listOf(baseUrl)),
            "app" to o("android" to synchronized(state) { androidRecord() })).toString().toByteArray()
        val sig = Signature.getInstance("SHA256withECDSA").run { initSign(signingKeys.private); update(payload); sign() }
        val b64 = Base64.getEncoder()
        return o("v" to 1, "payload" to b64.encodeToString(payload), "sig" to b64.encodeToString(sig)).toString()
    }

    private fun collect(ex: HttpExchange, into: MutableList<JsonObject>) {
        if (ex.requestMethod != "POST") return send(ex, 405, TEXT, "POST only")
        val obj = runCatching { json.parseToJsonElement(ex.requestBody.readBytes().toString(Charsets.UTF_8)).jsonObject }.getOrNull()
            ?: return send(ex, 400, TEXT, "JSON object expected")
        into += obj
        send(ex, 200, "application/json", "{}")
    }

    private fun image(ex: HttpExchange, path: String) {
        val m = Regex("^/img/([a-z]+)/([\\w.-]+)\\.png$").find(path) ?: return send(ex, 404, TEXT, "not found")
        send(ex, 200, "image/png", images.getOrPut(path) { StubMedia.png(m.groupValues[1], m.groupValues[2]) })
    }

    private fun media(ex: HttpExchange, path: String) {
        val m = Regex("^/media/(\\d+)/(index\\.m3u8|seg(\\d+)\\.ts)$").find(path) ?: return send(ex, 404, TEXT, "not found")
        val lid = m.groupValues[1].toLong()
        mediaRequests += ex.requestURI.toString()
        mediaFailures[lid]?.let { return send(ex, it, TEXT, "line down") }
        val q = query(ex)
        val exp = q["exp"]?.toLongOrNull() ?: 0
        val (ep, _) = synchronized(state) { state.line(lid) } ?: return send(ex, 404, TEXT, "no such line")
        if (q["sig"] != state.mediaSig(lid, exp) || exp < System.currentTimeMillis() / 1000) return send(ex, 403, TEXT, "bad or expired signature")
        if (m.groupValues[3].isEmpty()) {
            send(ex, 200, "application/vnd.apple.mpegurl", StubMedia.playlist(ep.duration, "exp=$exp&sig=${q["sig"]}"))
        } else {
            val portrait = synchronized(state) { state.titles.values.firstOrNull { ep in it.episodes }?.canvas == "short" }
            send(ex, 200, "video/mp2t", StubMedia.segment(m.groupValues[3].toInt(), portrait))
        }
    }

    private fun apk(ex: HttpExchange, path: String) {
        val u = synchronized(state) { state.update }?.takeIf { path == "/app/${apkName(it)}" } ?: return send(ex, 404, TEXT, "not found")
        send(ex, 200, "application/vnd.android.package-archive", apkBytes(u))
    }

    /** The site pages the app opens in a WebView or browser. */
    private fun page(ex: HttpExchange, path: String) {
        val siteTitle = state.site.obj("header")?.str("site_title") ?: siteId
        val (title, body) = when {
            path == "/" -> siteTitle to synchronized(state) { state.titles.values.joinToString("") { "<li><a href=\"/title/${it.id}\">${esc(it.title)}</a></li>" } }.let { "<ul>$it</ul>" }
            path == "/terms" -> "用户协议" to "<p>本页由本地替身后端提供，仅用于开发与测试。使用 $siteTitle 即表示同意本协议。</p>"
            path == "/privacy" -> "隐私政策" to "<p>本地替身后端只在内存中保存数据，停止即清除。</p>"
            path == "/service" -> "在线客服" to "<p>客服页面（本地替身）。</p>"
            path.startsWith("/title/") -> synchronized(state) { state.titles[path.removePrefix("/title/").substringBefore('/').toLongOrNull()] }
                ?.let { it.title to "<p>${esc(it.description)}</p>" } ?: return send(ex, 404, HTML, "<h1>404</h1>")
            else -> return send(ex, 404, HTML, "<h1>404</h1>")
        }
        send(ex, 200, HTML, "<!doctype html><html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head><body><h1>${esc(title)}</h1>$body</body></html>")
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split('&').mapNotNull {
        it.split('=', limit = 2).takeIf { p -> p.size == 2 }?.let { (k, v) -> k to URLDecoder.decode(v, "UTF-8") }
    }.toMap()

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) = send(ex, code, type, body.toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders["Content-Type"] = type
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        const val DEFAULT_MASTER_KEY = "YOUR_APP_KEY"
        const val BOOTSTRAP_PATH = "/bootstrap.json"
        /** Tracker batch endpoint, announced in `system/info` `tracker.endpoint`. */
        const val TRACK_PATH = "/_track"
        private const val TEXT = "text/plain; charset=utf-8"
        private const val HTML = "text/html; charset=utf-8"
        private val PASS = "stub".toCharArray()

        private fun ecKeys(): KeyPair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    }
}

/** `StubServerKt 8080 [https=8443] [key=…] [data=stubs/data.json] [truststore=FILE]` — starts on 127.0.0.1 and prints what the app needs. */
fun main(args: Array<String>) {
    val opts = args.mapNotNull { a -> a.split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()
    val server = StubServer(
        port = args.firstOrNull { '=' !in it }?.toInt() ?: 8080,
        httpsPort = opts["https"]?.toInt() ?: 0,
        masterKey = opts["key"] ?: StubServer.DEFAULT_MASTER_KEY,
        dataFile = File(opts["data"] ?: System.getProperty("stub.data") ?: "stubs/data.json"),
    ).start()
    opts["truststore"]?.let { server.writeTrustStore(File(it)) }
    println("Backend stand-in (stub) running — not the real service.")
    println("base URL:       ${server.baseUrl}")
    println("https base URL: ${server.httpsBaseUrl}")
    println("bootstrap URL:  ${server.bootstrapUrl}")
    println("bootstrap key:  ${server.bootstrapPublicKey}")
    println("master key:     ${server.masterKey}")
    opts["truststore"]?.let { println("trust store:    $it (PKCS12, password changeit)") }
}
