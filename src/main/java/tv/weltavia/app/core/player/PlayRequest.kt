/*
 * Bundles one playback start: candidate lines, starting lineIndex, start position and optional
 * intro and outro seconds.
 */
package tv.weltavia.app.core.player

data class PlayRequest(
    val mediaId: Long,
    val episodeId: Long,
    val lines: List<PlayLine>,
    val title: String,
    val startPositionMs: Long = 0L,
    val introEndSec: Int? = null,
    val outroLengthSec: Int? = null,
    val lineIndex: Int = 0,
    val playWhenReady: Boolean = true,
)
