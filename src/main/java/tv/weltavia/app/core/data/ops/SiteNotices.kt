package tv.weltavia.app.core.data.ops

import java.security.MessageDigest

import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.asStringOrNull

/**
 * Site-info notices.
 */
object SiteNotices {

    /** 站点信息里的 `type == "notice"` 公告，取 data 字符串（排除空白）。 */
    fun fromLayers(info: SiteInfo): List<String> =
        info.layers.filter { it.type == "notice" }
            .mapNotNull { it.data.asStringOrNull()?.takeIf(String::isNotBlank) }

    /**
     * Content signature: lowercase hex MD5 of the notices joined by NUL, so it
     * changes exactly when the notice content changes.
     */
    fun signature(notices: List<String>): String =
        MessageDigest.getInstance("MD5")
            .digest(notices.joinToString("\u0000").toByteArray())
            .joinToString("") { "%02x".format(it) }
}
