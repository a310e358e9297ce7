// In-memory state of the backend stand-in (see StubServer.kt), seeded from stubs/data.json.
package tv.weltavia.stub

import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

const val DAY = 86_400_000L
const val MINUTE = 60_000L

fun randomHex(bytes: Int): String = ByteArray(bytes).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }

class Line(val lid: Long, val code: String, val name: String, val isDefault: Boolean)

class Episode(val id: Long, val name: String, val duration: Int, val kind: String, val epStart: Int?, val epEnd: Int?, val group: String, val lines: List<Line>)

class Title(r: JsonObject, now: Long, private val lineSpec: List<JsonObject>) {
    val id = r.long("id")!!
    val title = r.str("title").orEmpty()
    val catId = r.long("category") ?: 0L
    val tagIds = r.longs("tags")
    val area = r.str("area").orEmpty()
    val language = r.str("language").orEmpty()
    val year = r.int("year") ?: 0
    val publishedAt = now - (r.long("days_ago") ?: 0L) * DAY
    val score = r.dbl("score")
    /** Counts of 1..5-star ratings. */
    val ratings = r.longs("ratings")
    var views = r.long("views") ?: 0L
    var likes = r.long("likes") ?: 0L
    var favorites = r.long("favorites") ?: 0L
    val canvas = r.str("canvas").orEmpty()
    val episodeKind = r.str("episode_kind") ?: "single"
    val finished = r.bool("is_finished") ?: true
    val weekday = r.int("weekday")
    val airTime = r.str("air_time")
    val badge = r.str("badge")
    val description = r.str("description").orEmpty()
    val editorNote = r.str("editor_note")
    val actors = r.longs("actors")
    val directors = r.longs("directors")
    val characters = r.objs("characters")
    val skip = r.obj("skip")
    val trailer = r.bool("trailer") ?: false
    val episodes = mutableListOf<Episode>()

    init {
        when (val e = r["episodes"]) {
            is JsonArray -> e.filterIsInstance<JsonObject>().forEach {
                addEpisode(it.long("id")!!, it.str("name").orEmpty(), it.int("duration") ?: 0, it.str("kind") ?: "normal",
                    it.int("ep_start"), it.int("ep_end"), it.str("group").orEmpty())
            }
            is JsonObject -> for (i in 1..(e.int("count") ?: 1)) {
                addEpisode(e.long("first_id")!! + i - 1, (e.str("name") ?: "第%d集").format(i), e.int("duration") ?: 0)
            }
            else -> {}
        }
    }

    /** Adds an episode with one line per line template; lid = episode id × 10 + line number (a range apart from episode ids). */
    fun addEpisode(id: Long, name: String, duration: Int, kind: String = "normal", epStart: Int? = null, epEnd: Int? = null, group: String = ""): Episode {
        val lines = lineSpec.mapIndexed { i, l -> Line(id * 10 + i + 1, l.str("code")!!, l.str("name").orEmpty(), l.bool("default") ?: (i == 0)) }
        return Episode(id, name, duration, kind, epStart, epEnd, group, lines).also { episodes += it }
    }

    val updateStatus: Int get() = if (finished) 2 else 1

    /** Text shown on cards and the detail page; null for a one-episode title (the app then treats it as a film). */
    val updateStatusText: String?
        get() = when {
            episodeKind == "compilation" -> (episodes.maxOfOrNull { it.epEnd ?: 0 } ?: 0).let { if (finished) "全${it}话" else "更新至${it}话" }
            episodes.size <= 1 -> null
            finished -> "全${episodes.size}集"
            else -> "更新至${episodes.size}集"
        }
}

class User(r: JsonObject) {
    val id = r.str("id")!!
    val username = r.str("username")!!
    val password = r.str("password")!!
    val nickname = r.str("nickname") ?: username
    val vip = r.bool("vip") ?: false
    val registerDate = r.str("register_date") ?: "2025-01-01"
    /** What `login/qrcode` accepts; issued by the stub at start (and shown by `user/info`). */
    var qrCredential = "qr_" + randomHex(12)
    // Ordered oldest → newest; lists are served newest first.
    val likes = LinkedHashSet(r.longs("likes"))
    val favorites = LinkedHashSet(r.longs("favorites"))
    val history = LinkedHashMap<Long, Watch>()
    val tagSubs = LinkedHashSet(r.longs("tag_subs"))
    val notices = mutableListOf<Notice>()
}

class Watch(var episodeId: Long?, var progress: Int, var at: Long)
class Notice(val id: String, val kind: String, val payload: JsonObject, val createdAt: Long, var readAt: Long?)
class Comment(val id: Long, val titleId: Long, val userId: String, val content: String, val parentId: Long?, val toUid: String?, val at: Long)
class Danmaku(val id: Long, val titleId: Long, val episodeId: Long?, val content: String, val pos: Double, val color: Long, val mode: Int)
class Message(val id: Long, val author: String, val body: String, val at: Long, var read: Boolean)
class Ticket(
    val id: Long, val userId: String, val kind: String, val category: String, var status: String, val request: JsonObject?,
    val content: String, val contact: String?, val pageUrl: String, val createdAt: Long, var lastActivity: Long,
    val messages: MutableList<Message> = mutableListOf(),
)
/** A token as the app sends it: device tokens `D_…` (no user), user tokens `U_…` composed as `<token>_<user_id>`. */
class Session(val token: String, val userId: String?, val deviceId: String, var expired: Boolean = false)

class StubState(data: JsonObject, private val clock: () -> Long = System::currentTimeMillis) {
    val site: JsonObject = data.obj("site") ?: o()
    var update: JsonObject? = data.obj("update")
    val categories = data.objs("categories").associate { it.long("id")!! to it.str("name").orEmpty() }
    val tags = data.objs("tags").associateBy { it.long("id")!! }
    val people = data.objs("people").associate { it.long("id")!! to it.str("name").orEmpty() }
    val titles = LinkedHashMap<Long, Title>().apply {
        val lines = data.objs("lines").ifEmpty { listOf(o("code" to "line1", "name" to "线路一", "default" to true)) }
        data.objs("titles").forEach { val t = Title(it, now(), lines); put(t.id, t) }
    }
    val ads = data.objs("ads")
    val navs = data.obj("navs") ?: o()
    val blocks = navs.values.filterIsInstance<JsonObject>().flatMap { it.objs("blocks") }.associateBy { it.long("id")!! }
    val collections = data.objs("collections")
    val pinned = data.strs("pinned_words")
    val searchCounts = LinkedHashMap<String, Long>().apply { data.obj("search_counts")?.forEach { (k, v) -> put(k, (v as JsonPrimitive).content.toLong()) } }
    val users = data.objs("users").map(::User).toMutableList()
    val sessions = HashMap<String, Session>()
    /** deviceId → attribution channel (null when none); a device seen before is not "new". */
    val devices = HashMap<String, String?>()
    val comments = mutableListOf<Comment>()
    val danmaku = mutableListOf<Danmaku>()
    val tickets = mutableListOf<Ticket>()
    private var seq = 1000L
    fun nextId() = ++seq
    val mediaSecret = randomHex(16)

    init {
        val t = now()
        data.objs("history").forEach { h ->
            user(h.str("user")!!).history[h.long("id")!!] = Watch(h.long("episode_id"), h.int("progress") ?: 0, t - (h.long("minutes_ago") ?: 0) * MINUTE)
        }
        data.objs("comments").forEach {
            comments += Comment(it.long("id") ?: nextId(), it.long("title")!!, it.str("user")!!, it.str("content").orEmpty(),
                it.long("parent"), it.str("to_uid"), t - (it.long("minutes_ago") ?: 0) * MINUTE)
        }
        data.objs("danmaku").forEach {
            danmaku += Danmaku(nextId(), it.long("title")!!, it.long("episode"), it.str("content").orEmpty(), it.dbl("pos") ?: 0.0,
                it.long("color") ?: 16777215L, it.int("mode") ?: 0)
        }
        data.objs("notifications").forEach {
            val at = t - (it.long("minutes_ago") ?: 0) * MINUTE
            notify(user(it.str("user")!!), it.str("kind")!!, it.obj("payload") ?: o(), at).readAt = if (it.bool("read") == true) at else null
        }
        data.objs("complaints").forEach {
            val at = t - (it.long("minutes_ago") ?: 0) * MINUTE
            val k = Ticket(nextId(), it.str("user")!!, it.str("kind") ?: "feedback", it.str("category") ?: "other", it.str("status") ?: "open",
                it.obj("request"), it.str("content").orEmpty(), null, "", at, at)
            it.objs("messages").forEach { m -> k.messages += Message(nextId(), m.str("author") ?: "operator", m.str("body").orEmpty(), at, m.bool("read") ?: false) }
            tickets += k
        }
    }

    fun user(id: String): User = users.first { it.id == id }
    fun title(id: Long?): Title = titles[id] ?: throw StubError(4002, "内容不存在或已下架")

    fun notify(u: User, kind: String, payload: JsonObject, at: Long = now()): Notice =
        Notice("n" + nextId(), kind, payload, at, null).also { u.notices += it }

    /** Media URL path for a line, signed with the stub's own secret and valid until [exp] (epoch seconds). */
    fun mediaPath(lid: Long, exp: Long = now() / 1000 + 6 * 3600): String = "/media/$lid/index.m3u8?exp=$exp&sig=${mediaSig(lid, exp)}"

    fun mediaSig(lid: Long, exp: Long): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(mediaSecret.toByteArray(), "HmacSHA256"))
        doFinal("$lid:$exp".toByteArray()).take(16).joinToString("") { "%02x".format(it) }
    }

    fun line(lid: Long): Pair<Episode, Line>? =
        titles.values.asSequence().flatMap { it.episodes }.firstNotNullOfOrNull { e -> e.lines.firstOrNull { it.lid == lid }?.let { e to it } }

    fun now(): Long = clock()
}
