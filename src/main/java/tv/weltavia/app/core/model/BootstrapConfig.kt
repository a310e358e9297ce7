/*
 * Turns a JSON bootstrap payload into a BootstrapConfig, or returns null when the root, version,
 * site or issued time is missing or invalid. Domains never cause rejection; bad entries only
 * shorten the list, and the app.android element is passed to AndroidUpdateInfo.parse.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Bootstrap config parsed from a JSON payload.
 *
 * Versioning: only payloads whose `v` equals [VERSION] are accepted.
 */
data class BootstrapConfig(
    val site: String,
    val issuedAt: Long,
    /**
     * Trimmed, non-empty, de-duplicated entries, capped at [MAX_DOMAINS].
     */
    val domains: List<String>,
    val android: AndroidUpdateInfo?,
) {
    companion object {
        /** Cap on how many domains are kept. */
        private const val MAX_DOMAINS = 10

        /** Wire-format version this build understands. */
        const val VERSION = 1

        fun parsePayload(root: JsonElement): BootstrapConfig? {
            val obj = root as? JsonObject ?: return null
            val v = (obj["v"] as? JsonPrimitive)?.longOrNull ?: return null
            if (v != VERSION.toLong()) return null

            val site = obj["site"].asStringOrNull()?.trim().orEmpty()
            if (site.isEmpty()) return null

            // The isString check rejects a quoted value such as "123", so only an unquoted JSON
            // number passes.
            val issuedAt = (obj["issued_at"] as? JsonPrimitive)
                ?.takeIf { !it.isString }
                ?.longOrNull
                ?: return null
            if (issuedAt <= 0L) return null

            // Entries are trimmed before distinct and the cap is applied after it, so [" a ", "a",
            // ""] yields ["a"]. A missing or non-array field gives an empty list.
            val rawDomains = (obj["domains"] as? JsonArray)
                ?.mapNotNull { it.asStringOrNull()?.trim()?.takeIf(String::isNotEmpty) }
                ?.distinct()
                ?.take(MAX_DOMAINS)
                .orEmpty()

            val android = AndroidUpdateInfo.parse(obj["app"].asObjectOrEmpty()["android"])

            return BootstrapConfig(
                site = site,
                issuedAt = issuedAt,
                domains = rawDomains,
                android = android,
            )
        }
    }
}
