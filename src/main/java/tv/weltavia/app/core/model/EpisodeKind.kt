/*
 * Constants for EpisodeKindItem.kind; the default here is single, where EpisodeItemKind uses
 * normal.
 */
package tv.weltavia.app.core.model

/** Допустимые значения [EpisodeKindItem.kind]. */
object EpisodeKind {
    const val SINGLE = "single"
    const val COMPILATION = "compilation"
}
