/*
 * Holds the route patterns registered with the navigation graph and the builders that fill them
 * in. A builder adds only the query pairs whose arguments are non-null and joins them with &. Free
 * text such as keywords, names, order and url goes through encodeArg. searchPerson relies on
 * search emitting a ? whenever personId is set, and only then appends personRole with &.
 */
package tv.weltavia.app.core.navigation

import tv.weltavia.app.core.navigation.Args.EPISODE
import tv.weltavia.app.core.navigation.Args.KEYWORD
import tv.weltavia.app.core.navigation.Args.KIND
import tv.weltavia.app.core.navigation.Args.ORDER
import tv.weltavia.app.core.navigation.Args.PERSON_ID
import tv.weltavia.app.core.navigation.Args.PERSON_NAME
import tv.weltavia.app.core.navigation.Args.PERSON_ROLE
import tv.weltavia.app.core.navigation.Args.PLAY
import tv.weltavia.app.core.navigation.Args.TARGET_ID
import tv.weltavia.app.core.navigation.Args.TARGET_TYPE
import tv.weltavia.app.core.navigation.Args.TITLE

/**
 * 路由表：路由 pattern 常量与对应的构造方法。
 */
object Routes {

    // ── 顶层 Tab ────────────────────────────────────────────
    const val HOME = "home"
    const val LIBRARY = "library"
    const val COLLECTIONS = "collections"
    const val MINE = "mine"

    /** 底栏顶层目的地集合。 */
    val topLevel = setOf(HOME, LIBRARY, COLLECTIONS, MINE)

    // ── 内容 ────────────────────────────────────────────────
    const val DETAIL = "detail/{id}?episode={episode}&play={play}"
    /**
     * Only episode is ever added here, so play is left null; detail(7, 3) gives
     * "detail/7?episode=3" and detail(7) gives "detail/7".
     */
    fun detail(id: Long, episodeId: Long? = null) =
        "detail/$id" + (episodeId?.let { "?$EPISODE=$it" } ?: "")

    /** 带播放意图的详情路由。 */
    fun detailWithPlay(id: Long, episodeId: Long? = null, play: String = PLAY_RESUME) =
        "detail/$id?" + listOfNotNull(
            episodeId?.let { "$EPISODE=$it" },
            "$PLAY=${encodeArg(play)}",
        ).joinToString("&")

    const val SETTINGS = "settings"
    const val SEARCH = "search?keyword={keyword}&personId={personId}&personName={personName}&personRole={personRole}"
    /**
     * search("a b") gives "search?keyword=a%20b"; with every argument null the result is bare
     * "search", with no trailing ?.
     */
    fun search(
        keyword: String? = null,
        personId: Long? = null,
        personName: String? = null,
    ): String {
        val query = listOfNotNull(
            keyword?.let { "$KEYWORD=${encodeArg(it)}" },
            personId?.let { "$PERSON_ID=$it" },
            personName?.let { "$PERSON_NAME=${encodeArg(it)}" },
        ).joinToString("&")
        return buildString {
            // The base path is taken from SEARCH so it matches the registered pattern.
            append(SEARCH.substringBefore('?'))
            if (query.isNotEmpty()) append("?$query")
        }
    }
    /** 人物检索路由。 */
    fun searchPerson(personId: Long, personName: String? = null, role: String? = null) =
        search(personId = personId, personName = personName) +
            (role?.let { "&$PERSON_ROLE=${encodeArg(it)}" } ?: "")
    const val NOTIFICATIONS = "notifications"

    // 分块完整列表，order 为可选排序。
    const val LIST = "list/{id}?order={order}"
    /**
     * list(5, "score_desc") gives "list/5?order=score_desc".
     */
    fun list(blockId: Long, order: String? = null) =
        "list/$blockId" + (order?.let { "?$ORDER=${encodeArg(it)}" } ?: "")

    // ── 影视列表 ─────────────────────────────────────────────
    /** 资源库（片库）筛选列表。 */
    const val COLLECTION = "collection/{id}"
    fun collection(id: Long) = "collection/$id"

    // ── 我的 ────────────────────────────────────────────────
    const val LOGIN = "login"
    /**
     * Default play intent: detailWithPlay(7) gives "detail/7?play=resume".
     */
    const val PLAY_RESUME = "resume"   // 默认播放意图
    const val MINE_LIST = "mine/{type}"
    /**
     * The enum value fills {type}, so mineList(MineListType.Love) gives "mine/love";
     * MineListType.from maps it back.
     */
    fun mineList(type: MineListType) = "mine/${type.value}"
    const val FEEDBACK = "feedback?kind={kind}&targetType={targetType}&targetId={targetId}"
    const val FEEDBACK_MINE = "feedback/mine"
    const val FEEDBACK_DETAIL = "feedback/detail/{id}"
    /**
     * Values go in as given, without encodeArg; feedback(kind = "request") gives
     * "feedback?kind=request", and no arguments give plain "feedback".
     */
    fun feedback(kind: String? = null, targetType: String? = null, targetId: Long? = null): String {
        val q = listOfNotNull(
            kind?.let { "$KIND=$it" },
            targetType?.let { "$TARGET_TYPE=$it" },
            targetId?.let { "$TARGET_ID=$it" },
        ).joinToString("&")
        return "feedback" + if (q.isEmpty()) "" else "?$q"
    }
    fun feedbackDetail(id: Long) = "feedback/detail/$id"

    // ── 外链 ────────────────────────────────────────────────
    /** 外链页面路由。 */
    const val WEB = "web?url={url}&title={title}"
    fun web(url: String, title: String? = null): String =
        "web?url=${encodeArg(url)}" + (title?.let { "&$TITLE=${encodeArg(it)}" } ?: "")
}
