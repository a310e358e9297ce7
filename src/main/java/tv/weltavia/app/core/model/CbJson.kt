package tv.weltavia.app.core.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Tolerant Json configuration shared by repositories: forward-compatibility
 * through ignoreUnknownKeys + lenient.
 */
val cbJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    // A null or unknown enum value for a non-null field becomes its default instead of failing.
    coerceInputValues = true
    // Encoder side: null fields are omitted, while fields equal to their
    // default are still written out.
    explicitNulls = false
    encodeDefaults = true
}

// ─── Cross-type JSON helpers ─────────────────────────────────────────
// Hand-rolled parsing for shapes we cannot describe purely with data classes.

fun JsonElement?.asYnBoolean(): Boolean? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> when {
        this.booleanOrNull != null -> this.booleanOrNull
        // Unquoted numbers only: any nonzero is true, e.g. 2 or 0.5; quoted "2" matches no word
        // and gives null.
        this.isString.not() && this.doubleOrNull != null -> this.doubleOrNull != 0.0
        else -> when (this.content.trim().lowercase()) {
            "y", "on", "yes", "true", "1" -> true
            "n", "no", "off", "false", "0", "" -> false
            else -> null
        }
    }
    else -> null
}

fun JsonElement?.asStringOrNull(): String? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> this.contentOrNull
    else -> null
}

/**
 * Tried in order: exact long, trimmed text, then truncated double, e.g. "3.9" gives 3.
 */
fun JsonElement?.asLongOrNull(): Long? = when (this) {
    is JsonNull -> null
    is JsonPrimitive -> this.longOrNull
        ?: this.content.trim().toLongOrNull()
        ?: this.content.trim().toDoubleOrNull()?.toLong()
    else -> null
}

/**
 * Wrong shapes become empty so callers can read without type checks.
 */
fun JsonElement?.asObjectOrEmpty(): JsonObject = this as? JsonObject ?: JsonObject(emptyMap())
fun JsonElement?.asArrayOrEmpty(): JsonArray = this as? JsonArray ?: JsonArray(emptyList())
