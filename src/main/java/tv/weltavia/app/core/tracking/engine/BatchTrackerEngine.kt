package tv.weltavia.app.core.tracking.engine

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** 任意值 → [JsonObject]：null 与 [JsonNull] 丢弃，字符串/数字/布尔转原始值，其余取 toString()。 */
internal fun Map<String, Any?>.toJsonObject(): JsonObject = buildJsonObject {
    // Maps, lists and other objects become toString() text, not nested JSON.
    forEach { (k, v) ->
        when (v) {
            // Nulls omit the key rather than write JSON null.
            null -> Unit
            is JsonElement -> if (v !is JsonNull) put(k, v)
            is String -> put(k, v)
            is Number -> put(k, v)
            is Boolean -> put(k, v)
            else -> put(k, v.toString())
        }
    }
}
