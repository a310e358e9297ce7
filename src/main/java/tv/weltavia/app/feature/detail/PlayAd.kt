package tv.weltavia.app.feature.detail

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A pre-roll ad. [from] reads the image from either `content` or `image`, and
 * missing keys become empty strings.
 */
data class PlayAd(
    val id: String,
    val name: String,
    /** The ad artwork URL — resolved from `content`, falling back to `image`. */
    val image: String,
    /** "" when the raw ad has no link. */
    val link: String,
    val cta: String?,
) {
    companion object {
        /**
         * [index] only builds a fallback id: a raw ad without `id` at index 2 gives "preroll-2".
         */
        fun from(raw: JsonObject, index: Int): PlayAd {
            // Absent keys, objects, arrays, JSON null and the string "null" all become "".
            fun s(key: String): String =
                (raw[key] as? JsonPrimitive)?.content.takeIf { it != null && it != "null" }.orEmpty()
            return PlayAd(
                id = s("id").ifEmpty { "preroll-$index" },
                name = s("name"),
                // Prefer `content`, fall back to `image`.
                image = s("content").ifEmpty { s("image") },
                link = s("link"),
                cta = s("cta").ifEmpty { null },
            )
        }
    }
}
