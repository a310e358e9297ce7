/*
 * Draws one page of a pager over an episode list as a full-size box that turns taps, long presses
 * and releases into player actions, and stacks an episode cover on top of a player surface. Only
 * the page at currentIndex whose episode id equals the UI state's current episode gets the live
 * player; every other page shows just its cover. The boosting flag is shared across gesture
 * callbacks, so a release can undo the 2x speed that a long press set.
 */
package tv.weltavia.app.feature.detail.shortdrama

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.player.PlaybackState
import tv.weltavia.app.feature.detail.DetailUiState
import tv.weltavia.app.feature.detail.DetailViewModel
import tv.weltavia.app.feature.detail.player.PlayerActions
import tv.weltavia.app.feature.detail.player.PlayerSurface

internal class ShortDramaPageContent(
    private val episodes: List<EpisodeRef>,
    private val currentIndex: Int,
    private val ui: DetailUiState,
    private val currentPlayback: State<PlaybackState>,
    private val actions: PlayerActions,
    private val boosting: MutableState<Boolean>,
    private val playing: Boolean,
    private val vm: DetailViewModel,
    private val playback: PlaybackState,
    private val detail: MovieDetail,
) {
    @Composable
    fun PagerScope.Page(page: Int) {
            val ep = episodes.getOrNull(page)
            // 真实播放只挂在「当前页 === ui.currentEpisodeId」时
            val attachPlayer = page == currentIndex && ep?.id == ui.currentEpisodeId

            // The Unit key keeps one gesture detector across recompositions, so the handlers read
            // currentPlayback and boosting through State objects to see their current values.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = { actions.onTogglePlay() },
                            onLongPress = {
                                // 长按 2x；松手还原。仅在播放中生效
                                if (currentPlayback.value.isPlaying) {
                                    // Set before the speed change so the release handler knows it
                                    // must return to 1x.
                                    boosting.value = true
                                    actions.onSpeed(2f)
                                }
                            },
                            onPress = {
                                // 等待手指抬起/取消，无论期间是否触发 longPress
                                tryAwaitRelease()
                                if (boosting.value) {
                                    // Guarded so that releasing a plain tap leaves the playback
                                    // speed unchanged.
                                    boosting.value = false
                                    actions.onSpeed(1f)
                                }
                            },
                        )
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Later Box children draw on top, so the cover below can still hide this surface
                // until playback has started, for example when the page is attached and playing
                // but hasStarted is false.
                if (attachPlayer && playing && !ui.episodeLoading) {
                    PlayerSurface(player = vm.controller.player, modifier = Modifier.fillMaxSize())
                }
                // 未挂载播放器、未播放、尚未开始播放或选集加载中时：集封面作封底。
                val showCover = !attachPlayer || !playing ||
                    !playback.hasStarted || ui.episodeLoading
                if (showCover) {
                    // Fallback order: the episode cover if it is neither null nor empty, else
                    // detail.seo.img, else detail.cover when seo.img is empty.
                    val coverUrl = ep?.cover.takeIf { !it.isNullOrEmpty() }
                        ?: detail.seo.img.ifEmpty { detail.cover }
                    PosterImage(
                        url = coverUrl,
                        contentDescription = detail.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }

    }
}
