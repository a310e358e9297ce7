/*
 * Holds one line a request can play: lid, name, URL and optional code.
 */
package tv.weltavia.app.core.player

data class PlayLine(
    val lid: Long,
    val name: String,
    val url: String,
    val code: String = "",
)
