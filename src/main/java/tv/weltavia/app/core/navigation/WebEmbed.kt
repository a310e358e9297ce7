package tv.weltavia.app.core.navigation

import java.net.URI

/**
 * 内置 WebView 打开站内页面时，自动追加 `_embed=app` 查询参数。
 *
 * - 仅对 http/https 且 host 属于站点的 URL 生效；其余原样返回。
 * - 已带 `_embed` 参数则不重复追加。
 * - 自动放在 URL 的 fragment（`#`）之前，避免被当成 `#` 的一部分。
 */
object WebEmbed {

    const val PARAM = "_embed"
    const val VALUE = "app"

    /** 返回追加了 embed 参数的 URL；不是站点的 http(s) URL 则原样返回。[siteHosts] 为后台配置的站点 host。 */
    fun decorate(url: String, siteHosts: Collection<String>): String {
        val uri = runCatching { URI(url) }.getOrNull() ?: return url
        val scheme = uri.scheme?.lowercase()
        if (scheme != "http" && scheme != "https") return url
        val host = uri.host?.lowercase() ?: return url
        // 只给站点加，外链原样返回。
        if (siteHosts.isEmpty()) return url
        if (siteHosts.none { it.equals(host, ignoreCase = true) }) return url
        // 已带 _embed=... 不再重复追加。
        val existing = uri.rawQuery
        if (existing != null && existing.split('&').any { it == PARAM || it.startsWith("$PARAM=") }) return url

        val hashIdx = url.indexOf('#')
        val base = if (hashIdx >= 0) url.substring(0, hashIdx) else url
        val hash = if (hashIdx >= 0) url.substring(hashIdx) else ""
        val sep = when {
            !base.contains('?') -> "?"
            base.endsWith("?") || base.endsWith("&") -> ""
            else -> "&"
        }
        return base + sep + "$PARAM=$VALUE" + hash
    }

    /** 把后台配置的 baseUrl（可能不带 scheme）转成 host 集合。 */
    fun hostsOf(baseUrls: Collection<String>): Set<String> = baseUrls.mapNotNull { raw ->
        val withScheme = if (raw.contains("://")) raw else "https://$raw"
        runCatching { URI(withScheme).host?.lowercase() }.getOrNull()
    }.toSet()
}
