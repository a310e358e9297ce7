/*
 * Turns a Routes pattern into NavHost arguments and percent-encodes free text that Routes builders
 * splice into routes.
 */
@file:JvmName("RoutesKt")

package tv.weltavia.app.core.navigation

import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * 从路由 pattern 生成 NavHost 需要的 [NamedNavArgument] 列表。
 *
 * `?` 之前为必选的 String 型路径参数，`?` 之后为可空的 String 型查询参数（默认 null）。
 */
fun routeArguments(pattern: String): List<NamedNavArgument> {
    val pathPart = pattern.substringBefore('?')
    // Without ? the query part is empty, so there are no optional arguments; DETAIL yields a
    // required id and nullable episode and play.
    val queryPart = pattern.substringAfter('?', "")
    val pathArgs = Regex("\\{(\\w+)\\}").findAll(pathPart).map {
        navArgument(it.groupValues[1]) { type = NavType.StringType }
    }
    val queryArgs = Regex("\\{(\\w+)\\}").findAll(queryPart).map {
        navArgument(it.groupValues[1]) {
            type = NavType.StringType
            nullable = true
            defaultValue = null
        }
    }
    return (pathArgs + queryArgs).toList()
}

/** 对路由参数值做 URL 安全编码（搜索关键词可能含空格、&、=、中文等）。 */
fun encodeArg(value: String): String {
    val hex = "0123456789ABCDEF"
    return buildString {
        for (b in value.toByteArray(Charsets.UTF_8)) {
            val c = b.toInt() and 0xFF
            val ch = c.toChar()
            // c < 128 keeps only ASCII letters and digits because each UTF-8 byte is checked
            // alone; a space becomes %20, and byte 0xE4 becomes %E4.
            if (ch.isLetterOrDigit() && c < 128 || ch == '-' || ch == '_' || ch == '.' || ch == '~') {
                append(ch)
            } else {
                append('%').append(hex[c shr 4]).append(hex[c and 0xF])
            }
        }
    }
}
