/*
 * String constants for EpisodeItem.kind, which stays a String, so unlisted values still decode.
 */
package tv.weltavia.app.core.model

/** Допустимые значения [EpisodeItem.kind]. */
object EpisodeItemKind {
    const val NORMAL = "normal"
    const val COMPILATION = "compilation"
}
