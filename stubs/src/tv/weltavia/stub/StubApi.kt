// The `/api/<path>` endpoints of the backend stand-in (see StubServer.kt), worked on the in-memory [StubState].
package tv.weltavia.stub

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** One opened request: the sealed `data`, `token` and `deviceId`, and the origin (scheme://host:port) it came to. */
class ApiCall(val data: JsonObject, val token: String, val deviceId: String, val origin: String)

class StubApi(private val s: StubState, private val androidRecord: () -> JsonObject?) {
    private val defaultOrders = listOf(o("code" to "new", "name" to "最新"), o("code" to "click", "name" to "最热"), o("code" to "score", "name" to "评分"))

    /** The response `data` for [path], or null when no such endpoint exists. Throws [StubError] for business failures. */
    fun handle(path: String, c: ApiCall): JsonElement? {
        val out: Any? = when (path) {
            "system/domains" -> listOf(o("name" to "stub", "url" to c.origin))
            "system/info" -> siteInfo(c)
            "login/device" -> loginDevice(c)
            "login/username" -> {
                val name = c.data.str("username")?.trim().orEmpty()
                val password = c.data.str("password").orEmpty()
                if (name.isEmpty()) throw StubError(1002, "用户名或密码错误")
                // as the login page says, a username that no account holds gets one, with the given password
                val u = s.users.firstOrNull { it.username == name } ?: User(o("id" to s.nextId().toString(), "username" to name,
                    "password" to password, "register_date" to DateTimeFormatter.ISO_LOCAL_DATE.withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(s.now())))).also { s.users += it }
                if (u.password != password) throw StubError(1002, "用户名或密码错误")
                loginUser(u, c)
            }
            "login/qrcode" -> loginUser(s.users.firstOrNull { it.qrCredential == c.data.str("code")?.trim() } ?: throw StubError(1002, "二维码无效或已过期"), c)
            "login/logout" -> { if (s.sessions[c.token]?.userId != null) s.sessions.remove(c.token); o() }
            "user/info" -> me(c).let { u ->
                o("user_id" to u.id, "username" to u.username, "login_name" to u.username, "nickname" to u.nickname, "headico" to img(c, "avatar", u.id),
                    "is_vip" to yn(u.vip), "balance" to "0", "register_date" to u.registerDate, "qr_credential" to u.qrCredential)
            }
            "movie/hot" -> o("items" to s.titles.values.sortedByDescending { it.views }.take(10).map { card(it, c) })
            "movie/navBlock" -> {
                val nav = s.navs.obj(c.data.str("id") ?: "home") ?: throw StubError(4002, "频道不存在")
                o("filter" to (nav.obj("filter") ?: o()), "seo" to seo(nav.obj("seo")), "blocks" to nav.objs("blocks").map { b ->
                    o("id" to b.long("id"), "name" to b.str("name").orEmpty(), "subtitle" to b.str("subtitle"), "kind" to b.str("kind"),
                        "code" to b.str("code"), "layout" to (b.obj("layout") ?: o()), "items" to blockItems(b, c))
                })
            }
            "movie/blockDetail" -> {
                val b = s.blocks[c.data.long("id")] ?: throw StubError(4002, "模块不存在")
                val filter = b.obj("query") ?: o("ids" to b.longs("ids"))
                o("id" to b.long("id"), "name" to b.str("name").orEmpty(), "layout" to (b.obj("layout") ?: o()), "filter" to filter,
                    "orders" to b.objs("orders").ifEmpty { defaultOrders }, "seo" to o("site_title" to b.str("name").orEmpty()))
            }
            "movie/weekly" -> o("days" to (1..7).map { d ->
                o("weekday" to d, "items" to s.titles.values.filter { it.weekday == d && !it.finished }.map { card(it, c) + ("air_time" to j(it.airTime)) })
            })
            "movie/feed" -> {
                val list = s.titles.values.sortedByDescending { it.publishedAt }
                page(list, c, c.data.int("limit") ?: 10) { feedItem(it, c) }
            }
            "movie/detail" -> detail(c)
            "movie/episodes" -> {
                val t = s.title(c.data.long("id"))
                val size = (c.data.int("page_size") ?: 10).coerceIn(1, 100)
                val from = t.episodes.indexOfFirst { it.id == c.data.long("from_episode_id") }
                page(t.episodes.withIndex().toList(), c, size, if (from >= 0) from / size + 1 else maxOf(1, c.data.int("page") ?: 1)) { (i, e) ->
                    o("id" to e.id, "title" to "${t.title} ${e.name}", "cover" to img(c, "ep", e.id), "description" to t.description, "sort" to i + 1,
                        "duration_seconds" to e.duration, "kind" to e.kind, "ep_start" to e.epStart, "ep_end" to e.epEnd, "play_links" to playLinks(e))
                } + ("series" to o("id" to t.id, "title" to t.title, "cover" to img(c, "cover", t.id), "description" to t.description))
            }
            "movie/episode" -> s.title(c.data.long("id")).episodes.map {
                o("id" to it.id, "name" to it.name, "duration_seconds" to it.duration, "kind" to it.kind, "ep_start" to it.epStart, "ep_end" to it.epEnd)
            }
            "movie/stats" -> s.titles.values.let { all ->
                o("total" to all.size, "new_this_week" to all.count { it.publishedAt >= s.now() - 7 * DAY }, "compilation_total" to all.count { it.episodeKind == "compilation" })
            }
            "movie/play" -> s.title(c.data.long("id")).let { t ->
                val line = t.episodes.firstOrNull()?.lines?.firstOrNull()
                if (t.trailer && line != null) o("source" to "trailer", "play_url" to c.origin + s.mediaPath(line.lid)) else o("source" to "none", "play_url" to "")
            }
            "movie/play-url" -> playUrl(c.data.long("lid") ?: 0, c) ?: throw StubError(4002, "线路不存在")
            "movie/play-urls" -> o("items" to c.data.longs("lids").mapNotNull { lid -> playUrl(lid, c)?.let { o("lid" to lid) + it } })
            "movie/scoreDistribution" -> s.title(c.data.long("id")).let { t ->
                val total = t.ratings.sum()
                o("distribution" to o("score" to t.score, "count" to total, "placeholder" to (total < 10), "bars" to (5 downTo 1).map { star ->
                    val n = t.ratings.getOrElse(star - 1) { 0L }
                    o("star" to star, "count" to n, "ratio" to if (total > 0) n.toDouble() / total else 0.0)
                }))
            }
            "movie/doLove" -> { val u = me(c); val t = s.title(c.data.long("id")); o("liked" to toggle(u.likes, t.id).also { t.likes += if (it) 1 else -1 }) }
            "movie/doFavorite" -> { val u = me(c); val t = s.title(c.data.long("id")); o("favorited" to toggle(u.favorites, t.id).also { t.favorites += if (it) 1 else -1 }) }
            "movie/userState" -> { val u = me(c); val t = s.title(c.data.long("id"))
                o("liked" to (t.id in u.likes), "favorited" to (t.id in u.favorites), "watch" to u.history[t.id]?.let { watch(t, it) }) }
            "movie/doHistory" -> {
                val u = me(c)
                val t = s.title(c.data.long("id"))
                val ep = c.data.long("episode_id")?.also { id -> if (t.episodes.none { it.id == id }) throw StubError(4002, "该集不存在或已下架") }
                val w = u.history.remove(t.id) ?: Watch(null, 0, 0)
                u.history[t.id] = w.apply { episodeId = ep ?: episodeId; progress = c.data.int("progress") ?: progress; at = s.now() }
                o()
            }
            "movie/history" -> me(c).let { u ->
                page(u.history.entries.reversed().mapNotNull { (id, w) -> s.titles[id]?.let { it to w } }, c, 20) { (t, w) ->
                    card(t, c) + ("watch" to watch(t, w))
                }
            }
            "movie/favorite", "movie/love" -> me(c).let { u -> page((if (path == "movie/love") u.likes else u.favorites).reversed().mapNotNull { s.titles[it] }, c, 20) { card(it, c) } }
            "movie/mineStats" -> me(c).let { u ->
                val genres = (u.history.keys.toList() + u.favorites).mapNotNull { s.titles[it] }.groupingBy { s.categories[it.catId].orEmpty() }.eachCount()
                o("counts" to o("favorite" to u.favorites.size, "love" to u.likes.size, "history" to u.history.size),
                    "top_genres" to genres.entries.sortedByDescending { it.value }.take(3).map { o("name" to it.key, "count" to it.value) })
            }
            "search/hot" -> o("pinned" to s.pinned.map { o("keyword" to it) },
                "hot" to s.searchCounts.entries.sortedByDescending { it.value }.take(10).map { o("keyword" to it.key, "heat" to it.value) })
            "search/suggest" -> {
                val kw = c.data.str("keyword")?.trim() ?: throw StubError(1001, "请输入关键词")
                o("items" to s.titles.values.filter { it.title.contains(kw, true) }.sortedBy { if (it.title.startsWith(kw, true)) 0 else 1 }
                    .take(10).map { o("id" to it.id, "title" to it.title) })
            }
            "search/movie" -> search(c)
            "category/list" -> o("items" to s.categories.map { (id, name) -> o("id" to id, "name" to name) })
            "area/list", "language/list" -> o("items" to counts { if (path == "area/list") it.area else it.language }.map { (k, n) -> o("name" to k, "count" to n) })
            "year/list" -> o("items" to counts { it.year }.entries.sortedByDescending { it.key }.map { (k, n) -> o("year" to k, "count" to n) })
            "tag/list" -> o("items" to s.tags.values.map { t ->
                o("id" to t.long("id"), "name" to t.str("name"), "group" to t.str("group").orEmpty(), "count" to s.titles.values.count { t.long("id") in it.tagIds })
            })
            "episode-kind/list" -> o("items" to listOf("single", "compilation").map { k -> o("kind" to k, "count" to s.titles.values.count { it.episodeKind == k }) })
            "tag/subscriptions" -> o("items" to me(c).tagSubs.mapNotNull { s.tags[it] }.map { o("id" to it.long("id"), "name" to it.str("name")) })
            "tag/doSubscribe" -> { val u = me(c); val id = c.data.long("id")?.takeIf { it in s.tags } ?: throw StubError(4002, "标签不存在")
                o("subscribed" to toggle(u.tagSubs, id)) }
            "collection/list" -> page(s.collections, c, 12) { k ->
                o("id" to k.long("id"), "code" to k.str("code").orEmpty(), "title" to k.str("title").orEmpty(), "intro" to k.str("intro").orEmpty(),
                    "cover" to img(c, "collection", k.long("id")), "item_count" to k.longs("items").count { it in s.titles })
            }
            "collection/current" -> o("collection" to (s.collections.firstOrNull { it.bool("current") == true } ?: s.collections.firstOrNull())?.let { collection(it, c) })
            "collection/detail" -> o("collection" to collection(s.collections.firstOrNull { it.long("id") == c.data.long("id") } ?: throw StubError(4002, "合集不存在"), c))
            "comment/list" -> {
                val tid = c.data.long("id")
                val all = s.comments.filter { it.titleId == tid }
                val top = all.filter { it.parentId == null }.sortedWith(compareByDescending<Comment> { it.at }.thenByDescending { it.id })
                page(top, c, 20) { comment(it, all, c) } + ("total" to j(all.size))
            }
            "comment/doComment" -> doComment(c)
            "comment/delete" -> {
                val u = me(c)
                val cm = s.comments.firstOrNull { it.id == c.data.long("id") } ?: throw StubError(4002, "评论不存在")
                if (cm.userId != u.id) throw StubError(4003, "只能删除自己的评论")
                s.comments.removeAll { it.id == cm.id || it.parentId == cm.id }
                o()
            }
            "danmaku/list" -> {
                val tid = c.data.long("object_id")
                val ep = c.data.long("sub_id")
                val from = c.data.dbl("start_pos") ?: 0.0
                val to = c.data.dbl("end_pos") ?: Double.MAX_VALUE
                s.danmaku.filter { it.titleId == tid && (ep == null || it.episodeId == ep) && it.pos >= from && it.pos <= to }.sortedBy { it.pos }
                    .map { o("id" to it.id, "content" to it.content, "pos" to it.pos, "color" to it.color, "mode" to it.mode) }
            }
            "danmaku/do" -> {
                me(c)
                val t = s.title(c.data.long("object_id"))
                val text = c.data.str("content")?.trim() ?: throw StubError(1001, "弹幕内容不能为空")
                if (text.length > 100) throw StubError(1001, "弹幕最多 100 字")
                val d = Danmaku(s.nextId(), t.id, c.data.long("sub_id"), text, c.data.dbl("pos") ?: 0.0,
                    c.data.long("color") ?: 16777215L, c.data.int("mode") ?: 0)
                s.danmaku += d
                o("id" to d.id)
            }
            "notification/list" -> me(c).let { u ->
                val list = u.notices.filter {
                    when (c.data.str("status")) { "unread" -> it.readAt == null; "read" -> it.readAt != null; else -> true }
                }.sortedWith(compareByDescending<Notice> { it.createdAt }.thenByDescending { it.id })
                page(list, c, 30) {
                    o("id" to it.id, "kind" to it.kind, "payload" to it.payload, "read_at" to it.readAt?.let(::iso), "created_at" to iso(it.createdAt))
                } + ("unread" to j(u.notices.count { it.readAt == null }))
            }
            "notification/read" -> me(c).let { u ->
                val ids = c.data.strs("ids").toSet()
                val hit = u.notices.filter { it.readAt == null && (c.data.bool("all") == true || it.id in ids) }
                hit.forEach { it.readAt = s.now() }
                o("count" to hit.size)
            }
            "complaint/submit" -> submitTicket(c)
            "complaint/mine" -> me(c).let { u ->
                val mine = s.tickets.filter { it.userId == u.id }.sortedByDescending { it.lastActivity }
                fun unread(k: Ticket) = k.messages.any { it.author == "operator" && !it.read }
                page(mine, c, 20) { k ->
                    val last = k.messages.lastOrNull()
                    o("id" to k.id, "kind" to k.kind, "status" to k.status, "title" to (k.request?.str("title") ?: k.content.take(30)), "unread" to unread(k),
                        "last_message" to last?.body, "last_message_author" to last?.author, "last_activity_at" to iso(k.lastActivity), "created_at" to iso(k.createdAt))
                } + ("unread_count" to j(mine.count(::unread)))
            }
            "complaint/detail" -> ticket(c).let { k ->
                val out = o("id" to k.id, "kind" to k.kind, "category" to k.category, "status" to k.status, "request" to k.request,
                    "messages" to k.messages.map(::message), "content" to k.content, "page_url" to k.pageUrl,
                    "created_at" to iso(k.createdAt), "last_activity_at" to iso(k.lastActivity))
                k.messages.forEach { if (it.author == "operator") it.read = true }
                out
            }
            "complaint/reply" -> {
                val k = ticket(c)
                val text = c.data.str("content")?.trim() ?: throw StubError(1001, "回复内容不能为空")
                val m = Message(s.nextId(), "user", text, s.now(), true)
                k.messages += m
                k.lastActivity = m.at
                o("message" to message(m), "status" to k.status)
            }
            else -> return null
        }
        return j(out)
    }

    // ─── helpers ─────────────────────────────────────────────────────────────
    private fun img(c: ApiCall, kind: String, id: Any?) = "${c.origin}/img/$kind/$id.png"

    private fun me(c: ApiCall): User {
        val ss = s.sessions[c.token]
        if (ss?.userId == null) throw StubError(2002, "请先登录")
        if (ss.expired) throw StubError(2002, "登录已过期，请重新登录")
        return s.user(ss.userId)
    }

    private fun optUser(c: ApiCall) = s.sessions[c.token]?.takeIf { it.userId != null && !it.expired }?.let { s.user(it.userId!!) }

    private fun <T> toggle(set: MutableSet<T>, v: T): Boolean = if (set.remove(v)) false else set.add(v)

    /** One page of [list] (1-based `page`, `page_size` from the request, else [size]) in the app's Page shape. */
    private fun <T> page(list: List<T>, c: ApiCall, size: Int, p: Int = maxOf(1, c.data.int("page") ?: 1), map: (T) -> Any?): JsonObject {
        val n = (c.data.int("page_size") ?: size).coerceIn(1, 100)
        return o("items" to list.drop((p - 1) * n).take(n).map(map), "total" to list.size, "page" to p, "page_size" to n, "has_more" to (p * n < list.size))
    }

    private fun <K> counts(key: (Title) -> K): Map<K, Int> =
        s.titles.values.groupingBy(key).eachCount().entries.sortedByDescending { it.value }.associate { it.key to it.value }.filterKeys { it != "" && it != 0 }

    private fun seo(r: JsonObject?) = o("site_title" to r?.str("site_title").orEmpty(), "keywords" to r?.str("keywords").orEmpty(),
        "description" to r?.str("description").orEmpty(), "img" to r?.str("img").orEmpty())

    /** MediaCard: no `kind` key (the app reads a `kind` as an ad or an unknown item). */
    private fun card(t: Title, c: ApiCall): JsonObject = o(
        "id" to t.id, "title" to t.title, "cover" to img(c, "cover", t.id), "episode_kind" to t.episodeKind, "badge" to t.badge,
        "category" to s.categories[t.catId], "score" to t.score, "update_status" to t.updateStatusText,
        "duration" to (t.episodes.singleOrNull()?.let { "${it.duration / 60}分钟" } ?: ""), "year" to t.year.toString(),
        "favorite_count" to t.favorites, "seo" to o("img" to img(c, "cover", t.id), "description" to t.description), "published_at" to iso(t.publishedAt),
    )

    private fun adItem(a: JsonObject, c: ApiCall) = o("kind" to "ad", "id" to a.long("id"), "title" to a.str("title").orEmpty(),
        "cover" to img(c, "ad", a.long("id")), "cover_portrait" to img(c, "cover", "ad" + a.long("id")), "link" to a.str("link").orEmpty(),
        "cta" to a.str("cta"), "advertiser" to a.str("advertiser"))

    private fun person(id: Long, c: ApiCall) = s.people[id]?.let { o("id" to id, "name" to it, "avatar" to img(c, "person", id)) }

    private fun playLinks(e: Episode) = e.lines.sortedByDescending { it.isDefault }
        .map { o("lid" to it.lid, "m3u8_url" to s.mediaPath(it.lid), "code" to it.code, "name" to it.name, "is_default" to it.isDefault) }

    private fun playUrl(lid: Long, c: ApiCall): JsonObject? = s.line(lid)?.let {
        val exp = s.now() / 1000 + 2 * 3600
        o("url" to c.origin + s.mediaPath(lid, exp), "expires_at" to exp)
    }

    private fun watch(t: Title, w: Watch): JsonObject {
        val e = t.episodes.firstOrNull { it.id == w.episodeId }
        return o("episode_id" to w.episodeId, "episode_name" to e?.name, "progress_seconds" to w.progress, "duration_seconds" to e?.duration, "episode_count" to t.episodes.size)
    }

    private fun blockItems(b: JsonObject, c: ApiCall): List<JsonObject> = when {
        b.str("kind") == "ad_block" -> b.longs("ads").mapNotNull { id -> s.ads.firstOrNull { it.long("id") == id } }.map { adItem(it, c) }
        b.arr("ids").isNotEmpty() -> b.longs("ids").mapNotNull { s.titles[it] }.map { card(it, c) }
        else -> filterTitles(b.obj("query") ?: o()).take(b.int("limit") ?: 12).map { card(it, c) }
    }

    private fun collection(k: JsonObject, c: ApiCall) = o("id" to k.long("id"), "code" to k.str("code").orEmpty(), "title" to k.str("title").orEmpty(),
        "intro" to k.str("intro").orEmpty(), "cover" to img(c, "collection", k.long("id")), "items" to k.longs("items").mapNotNull { s.titles[it] }.map { card(it, c) })

    private fun siteInfo(c: ApiCall): JsonObject {
        val site = s.site
        val layers = site.objs("layers").map { l ->
            val d = l.obj("data")
            if (l.str("type") == "adv" && d != null && d.str("content") == null) o("type" to "adv", "data" to d + ("content" to j(img(c, "splash", d.str("id"))))) else l
        }
        val header = (site.obj("header") ?: o()).let { it + ("og_image" to j(it.str("og_image") ?: img(c, "og", "site"))) }
        // the app opens only absolute http(s) service links; the stub's own pages are served at its origin
        val service = site.str("service_link")?.let { if (it.startsWith("/")) c.origin + it else it }
        return JsonObject(site + o("header" to header, "site_url" to c.origin, "service_link" to service, "layers" to layers, "app" to o("android" to androidRecord())))
    }

    private fun authResult(token: String, u: User?, channel: String?, isNew: Boolean, c: ApiCall) = o(
        "token" to token, "user_id" to (u?.id ?: ""), "username" to (u?.username ?: ""), "nickname" to (u?.nickname ?: "游客"),
        "headico" to u?.let { img(c, "avatar", it.id) }, "is_vip" to yn(u?.vip == true), "has_login" to yn(u != null),
        "channel_code" to channel, "is_new_user" to yn(isNew))

    private fun loginDevice(c: ApiCall): JsonObject {
        val dev = c.deviceId.ifBlank { "anon-" + randomHex(8) }
        val isNew = dev !in s.devices
        val channel = c.data.str("channel_code") ?: s.devices[dev]
        s.devices[dev] = channel
        val token = "D_" + randomHex(16)
        s.sessions[token] = Session(token, null, dev)
        return authResult(token, null, channel, isNew, c)
    }

    private fun loginUser(u: User, c: ApiCall): JsonObject {
        val token = "U_" + randomHex(16)
        val composite = "${token}_${u.id}"
        s.sessions[composite] = Session(composite, u.id, c.deviceId)
        return authResult(token, u, c.data.str("channel_code") ?: s.devices[c.deviceId], false, c)
    }

    private fun detail(c: ApiCall): JsonObject {
        val t = s.title(c.data.long("id"))
        val want = c.data.long("lid")
        val asked = want?.let { w -> t.episodes.firstOrNull { it.id == w } ?: s.line(w)?.first?.takeIf { it in t.episodes } ?: throw StubError(4002, "该集不存在或已下架") }
        val cur = asked ?: optUser(c)?.history?.get(t.id)?.episodeId?.let { id -> t.episodes.firstOrNull { it.id == id } } ?: t.episodes.firstOrNull()
        t.views++
        val same = s.titles.values.filter { it.id != t.id }
        return o(
            "id" to t.id, "title" to t.title, "cover" to img(c, "cover", t.id), "canvas" to t.canvas, "description" to t.description, "badge" to t.badge,
            "category" to s.categories[t.catId], "score" to t.score, "update_status" to t.updateStatusText, "year" to t.year.toString(),
            "published_at" to iso(t.publishedAt),
            "stats" to o("views" to t.views, "likes" to t.likes, "favorites" to t.favorites, "comments" to s.comments.count { it.titleId == t.id }),
            "episodes" to t.episodes.map { e ->
                o("id" to e.id, "name" to e.name, "cover" to img(c, "ep", e.id), "group_label" to e.group, "current" to (e == cur),
                    "duration_seconds" to e.duration, "kind" to e.kind, "ep_start" to e.epStart, "ep_end" to e.epEnd)
            },
            "is_finished" to t.finished, "episode_kind" to t.episodeKind,
            "episode_span" to span(t),
            "play_links" to (cur?.let(::playLinks) ?: emptyList()),
            "play_ads" to s.ads.filter { "play" in it.strs("slots") }.map {
                o("id" to it.long("id"), "name" to it.str("title"), "content" to img(c, "ad", it.long("id")), "link" to it.str("link"), "cta" to it.str("cta"))
            },
            "play_ads_time" to 5, "play_ads_auto_jump" to false, "skip" to t.skip,
            "recommend_items" to same.filter { it.catId == t.catId }.sortedByDescending { it.views }.take(6).map { card(it, c) },
            "characters" to t.characters.map { ch -> o("id" to ch.long("id"), "name" to ch.str("name"), "avatar" to img(c, "person", "ch" + ch.long("id")),
                "cv" to ch.long("cv")?.let { person(it, c) }) },
            "actors" to t.actors.mapNotNull { person(it, c) }, "directors" to t.directors.mapNotNull { person(it, c) },
            "tags" to t.tagIds.mapNotNull { s.tags[it] }.map { o("id" to it.long("id"), "name" to it.str("name")) },
            "editor_note" to t.editorNote,
            "related_items" to same.filter { x -> x.tagIds.any { it in t.tagIds } }.map { o("kind" to "similar", "item" to card(it, c)) },
            "seo" to o("site_title" to t.title, "keywords" to t.tagIds.mapNotNull { s.tags[it]?.str("name") }.joinToString(","),
                "description" to t.description, "img" to img(c, "cover", t.id)),
        )
    }

    private fun span(t: Title) =
        if (t.episodeKind == "compilation") o("start" to t.episodes.minOf { it.epStart ?: 1 }, "end" to t.episodes.maxOf { it.epEnd ?: 1 }) else null

    private fun feedItem(t: Title, c: ApiCall) = o(
        "id" to t.id, "title" to t.title, "cover" to img(c, "cover", t.id), "description" to t.description, "category" to s.categories[t.catId],
        "tags" to t.tagIds.mapNotNull { s.tags[it]?.str("name") },
        "stats" to o("views" to t.views, "likes" to t.likes, "comments" to s.comments.count { it.titleId == t.id }),
        "episode_count" to t.episodes.size, "episode_kind" to t.episodeKind,
        "episode_span" to span(t),
        "series" to o("id" to t.id, "title" to t.title, "cover" to img(c, "cover", t.id), "episode_count" to t.episodes.size,
            "first_episode_id" to t.episodes.firstOrNull()?.id, "update_status" to t.updateStatus, "update_status_text" to (t.updateStatusText ?: "")),
        "play_links" to (t.episodes.firstOrNull()?.let(::playLinks) ?: emptyList()),
    )

    /** Filters and sorts the catalogue by a SearchRequest-shaped object; blank, null and non-positive values are ignored. */
    private fun filterTitles(q: JsonObject): List<Title> {
        fun id(k: String) = q.long(k)?.takeIf { it > 0 }
        var list = s.titles.values.toList()
        q.str("keywords")?.trim()?.let { kw ->
            list = list.filter { t -> t.title.contains(kw, true) || (t.actors + t.directors).any { s.people[it].orEmpty().contains(kw, true) } }
        }
        id("cat_id")?.let { v -> list = list.filter { it.catId == v } }
        id("tag_id")?.let { v -> list = list.filter { v in it.tagIds } }
        q.longs("tag_ids").takeIf { it.isNotEmpty() }?.let { v -> list = list.filter { it.tagIds.containsAll(v) } }
        id("issue_year")?.let { v -> list = list.filter { it.year.toLong() == v } }
        id("issue_year_lt")?.let { v -> list = list.filter { it.year < v } }
        id("person_id")?.let { v ->
            list = list.filter { when (q.str("person_role")) { "actor" -> v in it.actors; "director" -> v in it.directors; else -> v in it.actors || v in it.directors } }
        }
        id("update_status")?.let { v -> list = list.filter { it.updateStatus.toLong() == v } }
        q.str("episode_kind")?.let { v -> list = list.filter { it.episodeKind == v } }
        q.str("canvas")?.let { v -> list = list.filter { it.canvas == v } }
        q.str("area")?.let { v -> list = list.filter { it.area == v } }
        q.str("language")?.let { v -> list = list.filter { it.language == v } }
        q.longs("ids").takeIf { it.isNotEmpty() }?.let { v -> list = list.filter { it.id in v } }
        q.longs("not_ids").takeIf { it.isNotEmpty() }?.let { v -> list = list.filter { it.id !in v } }
        val order = q.str("order").orEmpty()
        return when {
            "click" in order || "hot" in order || "view" in order -> list.sortedWith(compareByDescending<Title> { it.views }.thenBy { it.id })
            "score" in order -> list.sortedWith(compareByDescending<Title> { it.score ?: 0.0 }.thenBy { it.id })
            else -> list.sortedWith(compareByDescending<Title> { it.publishedAt }.thenBy { it.id })
        }
    }

    private fun search(c: ApiCall): JsonObject {
        val q = c.data
        q.str("keywords")?.trim()?.let { kw -> if ((q.int("page") ?: 1) <= 1) s.searchCounts[kw] = (s.searchCounts[kw] ?: 0) + 1 }
        val res = page(filterTitles(q), c, 24) { card(it, c) }
        val ad = q.str("ad_code")?.let { code -> s.ads.firstOrNull { code in it.strs("slots") } }
        val items = res.arr("items").toMutableList()
        if (ad != null && items.isNotEmpty()) items.add(minOf(6, items.size), adItem(ad, c))
        return JsonObject(res + mapOf("items" to j(items), "person" to j(q.long("person_id")?.let { person(it, c) })))
    }

    private fun commentLabel(at: Long): String {
        val m = (s.now() - at) / MINUTE
        return when {
            m < 1 -> "刚刚"
            m < 60 -> "${m}分钟前"
            m < 24 * 60 -> "${m / 60}小时前"
            m < 30 * 24 * 60 -> "${m / 1440}天前"
            else -> DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(at))
        }
    }

    private fun comment(cm: Comment, all: List<Comment>, c: ApiCall): JsonObject {
        val u = s.users.firstOrNull { it.id == cm.userId }
        return o("id" to cm.id, "user" to o("id" to cm.userId.toLong(), "nickname" to (u?.nickname ?: "用户${cm.userId}"), "avatar" to img(c, "avatar", cm.userId)),
            "content" to cm.content, "label" to commentLabel(cm.at), "reply_to" to cm.toUid?.let { id -> s.users.firstOrNull { it.id == id }?.nickname },
            "replies" to all.filter { it.parentId == cm.id }.sortedWith(compareBy<Comment> { it.at }.thenBy { it.id }).map { comment(it, all, c) })
    }

    private fun doComment(c: ApiCall): JsonObject {
        val u = me(c)
        val t = s.title(c.data.long("id"))
        val text = c.data.str("content")?.trim() ?: throw StubError(1001, "评论内容不能为空")
        if (text.length > 500) throw StubError(1001, "评论最多 500 字")
        val parent = c.data.long("parent_id")?.takeIf { it > 0 }?.let { pid ->
            s.comments.firstOrNull { it.id == pid && it.titleId == t.id } ?: throw StubError(1001, "回复的评论不存在")
        }
        val cm = Comment(s.nextId(), t.id, u.id, text, parent?.let { it.parentId ?: it.id },
            c.data.str("to_uid") ?: parent?.userId, s.now())
        s.comments += cm
        return o("id" to cm.id)
    }

    private fun submitTicket(c: ApiCall): JsonObject {
        val u = me(c)
        val d = c.data
        val kind = d.str("kind")?.takeIf { it in setOf("complaint", "feedback", "request") } ?: throw StubError(1001, "反馈类型不正确")
        val content = d.str("content")?.trim().orEmpty()
        val request = d.obj("request")
        if (kind != "request" && content.isEmpty()) throw StubError(1001, "请填写反馈内容")
        if (kind == "complaint" && d.bool("confirm") != true) throw StubError(1001, "提交投诉前请确认所述属实")
        if (kind == "request" && request?.str("title") == null) throw StubError(1001, "请填写片名")
        val at = s.now()
        val k = Ticket(s.nextId(), u.id, kind, d.str("category") ?: "other", "open", if (kind == "request") request else null,
            content, d.str("contact"), d.str("page_url").orEmpty(), at, at)
        s.tickets += k
        return o("status" to k.status, "id" to k.id)
    }

    private fun ticket(c: ApiCall): Ticket {
        val u = me(c)
        val id = c.data.long("id")
        return s.tickets.firstOrNull { it.id == id && it.userId == u.id } ?: throw StubError(4002, "工单不存在")
    }

    private fun message(m: Message) = o("id" to m.id, "author" to m.author, "from_operator" to (m.author == "operator"), "body" to m.body, "created_at" to iso(m.at))
}
