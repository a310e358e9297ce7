/*
 * Builds site links from site info, keeping only addresses that can open as web links. `from`
 * trims the three domain fields and passes the three contact fields through `contactHref`, two of
 * them read from the raw map. A null info gives all-empty links, and an empty string everywhere
 * means the value is not configured.
 */
package tv.weltavia.app.feature.settings

import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.asStringOrNull

/** 站点联系地址。 */
data class SiteLinks(
    val permanentUrl: String = "",
    val backupUrl: String = "",
    val siteUrl: String = "",
    val serviceLink: String = "",
    val businessCooperation: String = "",
    val channelCooperation: String = "",
) {
    companion object {
        fun from(info: SiteInfo?): SiteLinks {
            if (info == null) return SiteLinks()
            return SiteLinks(
                permanentUrl = info.permanentUrl.trim(),
                backupUrl = info.backupUrl.trim(),
                siteUrl = info.siteUrl.trim(),
                serviceLink = contactHref(info.serviceLink),
                businessCooperation = contactHref(info.raw["business_cooperation"].asStringOrNull()),
                channelCooperation = contactHref(info.raw["channel_cooperation"].asStringOrNull()),
            )
        }

        /**
         * 仅保留 http(s) 地址（无协议时补全 https://）；
         * 空串、其他协议（如 `note:xxx`）或主机为空、含空格时 → 空串，视为未配置。
         */
        fun contactHref(raw: String?): String {
            val t = raw?.trim().orEmpty()
            if (t.isEmpty()) return ""
            val hasScheme = Regex("^[a-z][a-z0-9+.-]*:", RegexOption.IGNORE_CASE).containsMatchIn(t)
            val isHttp = Regex("^https?://", RegexOption.IGNORE_CASE).containsMatchIn(t)
            if (hasScheme && !isHttp) return ""
            val url = if (isHttp) t else "https://$t"
            val host =
                url.substringAfter("://")
                    .substringBefore('/')
                    .substringBefore('?')
                    .substringBefore('#')
            if (host.isBlank() || host.contains(' ')) return ""
            return url
        }

        /**
         * 无 http(s) 协议时补全 https://，完整 http(s) 原样保留。
         */
        fun normalizeDomain(raw: String): String {
            val t = raw.trim()
            if (t.isEmpty()) return ""
            if (Regex("^https?://", RegexOption.IGNORE_CASE).containsMatchIn(t)) return t
            return "https://$t"
        }
    }
}
