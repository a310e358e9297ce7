package tv.weltavia.app.core.navigation

import java.net.URLDecoder

/**
 * 内部 URL → Compose 路由 的解析器。
 *
 * 支持（均为路径匹配 + 可选 query 参数；其他返回 null）：
 *   /title/98601                → Routes.detail(98601)
 *   /title/98601/13617          → Routes.detail(98601, 13617)
 *   /collection/1234            → Routes.collection(1234)
 *   /list/1234                  → Routes.list(1234)
 *   /list/1234/score_desc       → Routes.list(1234, "score_desc")
 *   /search                     → Routes.search()
 *   /login                      → Routes.LOGIN
 *   /mine/notifications         → Routes.NOTIFICATIONS
 *   /request、/feedback         → Routes.feedback(kind)
 *   `` / `/`                    → Routes.HOME
 */
object SiteLinkMapper {

    private val title = Regex("^/title/(\\d+)(?:/(\\d+))?/?$")
    private val collection = Regex("^/collections?/(\\d+)/?$")
    private val list = Regex("^/list/(\\d+)(?:/([\\w-]+))?/?$")

    fun toRoute(link: String): String? {
        // path：剥掉 fragment 与 query；query：取 ? 之后、# 之前的部分。
        val raw = link.substringBefore('#')
        val path = raw.substringBefore('?')
        val query = link.substringAfter('?', "").substringBefore('#')

        title.matchEntire(path)?.let {
            val tid = it.groupValues[1].toLong()
            val eid = it.groupValues[2].toLongOrNull()
            return Routes.detail(tid, eid)
        }
        collection.matchEntire(path)?.let {
            return Routes.collection(it.groupValues[1].toLong())
        }
        list.matchEntire(path)?.let {
            return Routes.list(it.groupValues[1].toLong(), it.groupValues[2].ifEmpty { null })
        }
        return when (path.trimEnd('/')) {
            "/search" -> {
                // 从 query 中取 keyword 并解码；解不开的 % 转义视为无 keyword。
                val kw = query.split('&').firstOrNull { it.startsWith("keyword=") }
                    ?.substringAfter('=')?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrNull() }
                Routes.search(kw)
            }
            "/login" -> Routes.LOGIN
            "/mine/notifications" -> Routes.NOTIFICATIONS
            // 求片 / 反馈入口。
            "/request", "/feedback" -> Routes.feedback(
                kind = if (path.startsWith("/request")) "request" else "feedback",
            )
            "", "/" -> Routes.HOME
            else -> null
        }
    }
}
