/*
 * Renders a full-screen vertical swipe viewer for a drama's episodes on top of the shared player
 * state, with a top bar, a right-side action rail, a bottom info and seek strip, and overlays for
 * ads, errors, tips and danmaku. Data flows one way: the view model's `DetailUiState` and the
 * engine's `PlaybackState` drive what is drawn, and user input goes back through `vm` methods or
 * the `actions` object from `rememberPlayerActions`. Page position and the view model's current
 * episode are reconciled in both directions by two launched effects. The speed-boost flag, the
 * episode-sheet flag and drag progress are local Compose state that the view model never sees.
 */
package tv.weltavia.app.feature.detail.shortdrama

import android.util.Rational
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material.icons.outlined.SubtitlesOff
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material.icons.outlined.ViewModule
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.player.PlaybackState
import tv.weltavia.app.feature.detail.DetailUiState
import tv.weltavia.app.feature.detail.DetailViewModel
import tv.weltavia.app.feature.detail.PlayerPhase
import tv.weltavia.app.feature.detail.CellularDialog
import tv.weltavia.app.feature.detail.rememberPlayerActions
import tv.weltavia.app.feature.detail.logic.EpisodeLogic
import tv.weltavia.app.feature.detail.logic.formatTime
import tv.weltavia.app.feature.detail.player.DanmakuEngine
import tv.weltavia.app.feature.detail.player.DanmakuLayer
import tv.weltavia.app.feature.detail.player.PrerollAd
import tv.weltavia.app.feature.detail.player.SeekBar
import tv.weltavia.app.feature.detail.player.SpeedBoostPill
import tv.weltavia.app.feature.detail.player.PlayerTips
import tv.weltavia.app.feature.detail.player.OutroCountdown
import tv.weltavia.app.feature.detail.player.DeadOverlay
import tv.weltavia.app.feature.detail.player.rememberIsInPictureInPicture
import tv.weltavia.app.feature.detail.player.FullscreenEffect
import tv.weltavia.app.feature.detail.player.KeepScreenOnEffect
import tv.weltavia.app.feature.detail.player.AutoPipEffect
import tv.weltavia.app.feature.detail.ui.episodeSummary
import tv.weltavia.app.feature.detail.ui.EpisodeGridPanel
import tv.weltavia.app.feature.detail.ui.formatCount

/**
 * Full-screen short-drama viewer — a vertical pager of episodes over the shared player, with a right-side
 * interaction rail and bottom title bar. It reuses the same [DetailViewModel] / [PlaybackState] /
 * [rememberPlayerActions] controller as the main player.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShortDramaScreen(vm: DetailViewModel, ui: DetailUiState, playback: PlaybackState, navigator: AppNavigator) {
    // Nothing at all is drawn until the detail has loaded, and that includes the dialogs and sheet
    // below.
    val detail = ui.detail ?: return
    val episodes = detail.episodes
    val pip = rememberIsInPictureInPicture()
    // Uses the real video size only when both sides are known, for example 1080 by 1920; if either
    // is still zero it falls back to a 9:16 portrait ratio, which then feeds both manual and
    // automatic picture-in-picture.
    val videoRatio = if (playback.videoWidth > 0 && playback.videoHeight > 0) {
        Rational(playback.videoWidth, playback.videoHeight)
    } else {
        Rational(9, 16)
    }
    // The fullscreen callback is a no-op because this screen manages system bars itself through
    // `FullscreenEffect` below.
    val actions = rememberPlayerActions(vm, navigator, onFullscreen = { _: Boolean -> }, pipAspect = videoRatio)

    // A negative index, such as -1 when no episode is selected, is clamped to page 0.
    val startIndex = ui.currentEpisodeIndex.coerceAtLeast(0)
    // The page count is kept at least 1 so the pager stays valid with an empty episode list;
    // lookups by page then use `getOrNull` and simply find nothing.
    val pagerState = rememberPagerState(initialPage = startIndex, pageCount = { episodes.size.coerceAtLeast(1) })
    var showEpisodeSheet by remember { mutableStateOf(false) }

    // ── View-owned presentation state (menus / gestures / system hooks) — not part of the view model ──
    val speedBoostingState = remember { mutableStateOf(false) }
    // The mutable state object itself is handed to each page below, so page content can raise this
    // flag and the pill near the end of the layout reacts.
    val speedBoosting by speedBoostingState                            // shows the speed-boost pill
    val danmakuEngine = remember { DanmakuEngine() }                                   // kept across recompositions
    val currentPlaybackState = rememberUpdatedState(playback)
    val currentPlayback by currentPlaybackState                              // engine clock, without tick recompositions

    // System UI hooks: fullscreen outside PiP, keep-screen-on while playing, auto-PiP.
    FullscreenEffect(fullscreen = false, immersive = !pip.value)
    KeepScreenOnEffect(keepScreenOn = playback.isPlaying)
    AutoPipEffect(
        enabled = ui.phase == PlayerPhase.Playing && playback.isPlaying,
        aspect = videoRatio,
    )

    // Keep the pager in sync when the current episode changes elsewhere.
    LaunchedEffect(startIndex) {
        // The bound check skips scrolling to an index past the last page; for example, index 5
        // with 3 episodes is ignored.
        if (pagerState.currentPage != startIndex && startIndex < pagerState.pageCount) pagerState.animateScrollToPage(startIndex)
    }
    // Swipe → a pager page SETTLED on a different episode → load it, continuing playback.
    LaunchedEffect(pagerState) {
        // `drop(1)` discards the settled page emitted on first collection, so opening the screen
        // does not reselect the episode that is already current. `distinctUntilChanged` ensures a
        // swipe that settles back on the same page triggers nothing.
        snapshotFlow { pagerState.settledPage }.distinctUntilChanged().drop(1).collect { page ->
            episodes.getOrNull(page)?.let { vm.selectEpisode(it.id, autoplay = true) }
        }
    }
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        VerticalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { index: Int -> episodes.getOrNull(index)?.id ?: index },
        ) { index: Int ->
            with(ShortDramaPageContent(episodes, startIndex, ui, currentPlaybackState, actions, speedBoostingState, ui.phase == PlayerPhase.Playing, vm, playback, detail)) { Page(index) }
        }

        // In PiP only the video shows: no controls, no danmaku.
        if (!pip.value) {
            // Danmaku appears only once playback has actually started in the Playing phase and the
            // UI flag is on; it reads position through a lambda instead of taking the value.
            if (ui.phase == PlayerPhase.Playing && ui.danmakuOn && playback.hasStarted) {
                // Upper area of the screen.
                DanmakuLayer(
                    engine = danmakuEngine, items = ui.danmaku, mine = ui.myDanmaku, positionMs = { currentPlayback.positionMs }, isPlaying = playback.isPlaying, fontScale = 1f,
                    modifier = Modifier.fillMaxWidth().height(220.dp).padding(top = 72.dp).alpha(0.85f),
                )
            }

            // Play button when idle or paused after start; spinner while buffering or loading an episode.
            val paused = ui.phase == PlayerPhase.Playing && playback.hasStarted && !playback.playWhenReady
            // Branch order matters. A paused player shows the play button even while it is
            // buffering, and the spinner appears only when neither the idle nor the paused case
            // applies.
            when {
                // Tapping the button goes through the shared toggle action, so the idle start and
                // resume follow the same path as the main player.
                ui.phase == PlayerPhase.Idle || paused -> {
                    Box(
                        Modifier.align(Alignment.Center).size(72.dp).clip(CircleShape)
                            .background(Color.Black.copy(alpha = 0.35f))
                            .clickable { actions.onTogglePlay() },
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = "播放", modifier = Modifier.size(44.dp), tint = Color.White)
                    }
                }
                ui.phase == PlayerPhase.Playing && (playback.isBuffering || ui.episodeLoading) -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center).size(40.dp),
                        color = Color.White, strokeWidth = 3.dp,
                    )
                }
            }

            // ── Top bar: back + title ──
            Row(
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.5f), Color.Transparent)))
                    .padding(start = 4.dp, end = 12.dp, top = 24.dp, bottom = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Back is sent straight to the navigator, not through the view model.
                IconButton(onClick = navigator::back) {
                    ComposableSingletonsShortDramaScreen.lambda1()
                }
                Text(
                    text = detail.title,
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }

            // The bottom padding of 120 dp lifts the rail clear of the title and seek strip at the
            // bottom.
            Column(
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 8.dp, bottom = 120.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                SideAction(
                    icon = if (ui.favorited) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    label = if (ui.favorited) "已追" else "追剧",
                    selected = ui.favorited,
                    onClick = vm::toggleFavorite,
                )
                // A positive like count replaces the text label with its formatted number; zero or
                // negative shows the fixed label.
                SideAction(
                    icon = if (ui.liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
                    label = if (ui.likeCount > 0) formatCount(ui.likeCount) else "点赞",
                    selected = ui.liked,
                    onClick = vm::toggleLike,
                )
                // This only opens the bottom sheet; episode choice happens in the sheet's grid.
                SideAction(Icons.Outlined.ViewModule, "选集", false) { showEpisodeSheet = true }
                // The toggle is shown only when the site allows danmaku, and it flips the
                // persisted setting rather than the `danmakuOn` flag that gates the overlay above.
                if (ui.danmakuSiteEnabled) {
                    SideAction(
                        if (ui.settings.danmakuEnabled) Icons.Outlined.Subtitles else Icons.Outlined.SubtitlesOff,
                        "弹幕",
                        selected = ui.settings.danmakuEnabled,
                    ) { vm.setDanmakuEnabled(!ui.settings.danmakuEnabled) }
                }
                SideAction(Icons.Outlined.Share, "分享", false, onClick = vm::share)
            }

            Column(
                modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f))))
                    .padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 16.dp),
            ) {
                // The caption is based on `startIndex` from the view model, not on the pager's
                // visible page. If that index has no episode, only the series summary is shown;
                // otherwise the two parts are joined with " · ".
                Text(
                    text = listOfNotNull(episodes.getOrNull(startIndex)?.let { EpisodeLogic.displayName(it, startIndex, detail.episodeKind) }, episodeSummary(episodes.size, detail.episodeKind, detail.updateStatus)).joinToString(" · "),
                    color = Color.White,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                if (detail.description.isNotBlank()) {
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = detail.description,
                        color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.widthIn(max = 300.dp),
                    )
                }
                // Requiring a positive duration guards every division by `durationMs` below.
                if (ui.phase == PlayerPhase.Playing && playback.durationMs > 0) {
                    // Drag state is remembered inside this branch, so it is discarded whenever the
                    // bar hides, for example when the phase leaves Playing.
                    var isDragging by remember { mutableStateOf(false) }
                    var dragProgress by remember { mutableFloatStateOf(0f) }
                    // While dragging, the thumb follows the finger; otherwise it is position over
                    // duration clamped to [0,1]. For example, 30 000 ms of 120 000 ms gives 0.25.
                    val displayProgress = if (isDragging) dragProgress
                        else (playback.positionMs.toFloat() / playback.durationMs).coerceIn(0f, 1f)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        SeekBar(
                            value = displayProgress,
                            bufferedFraction = playback.bufferedPositionMs.toFloat() / playback.durationMs,
                            onChange = { isDragging = true; dragProgress = it },
                            onDone = { isDragging = false; actions.onSeek((dragProgress * playback.durationMs).toLong()) },
                            activeColor = Color.White,
                            modifier = Modifier.weight(1f).height(32.dp),
                        )
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = formatTime((playback.durationMs * displayProgress).toLong() / 1_000) +
                                " / " + formatTime(playback.durationMs / 1_000),
                            color = Color.White.copy(alpha = 0.85f),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                } else {
                    // Keeps some bottom spacing in the strip when there is no seek bar.
                    Spacer(Modifier.height(12.dp))
                }
            }

            // Shared HUD — speed pill, player tips, outro countdown, dead overlay, preroll ad.
            if (speedBoosting) {
                SpeedBoostPill(Modifier.align(Alignment.TopCenter).padding(top = 80.dp))
            }
            // Tips sit just above the rail's bottom offset, on the opposite side.
            PlayerTips(ui, actions, Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 130.dp))
            // Copying to a local allows a smart cast to non-null, which a property of another
            // module's class would not get.
            val outroCountdown = ui.outroCountdown
            if (outroCountdown != null) {
                OutroCountdown(outroCountdown, actions, Modifier.align(Alignment.CenterEnd).padding(end = 12.dp))
            }
            // Likewise, copying to a local lets the `is` check smart-cast so that `unavailable`
            // can be read.
            val phase = ui.phase
            if (phase is PlayerPhase.Dead) DeadOverlay(phase.unavailable, actions)

            // The preroll ad needs both the Ad phase and an ad payload; with no payload in that
            // phase, nothing is drawn here.
            if (ui.phase == PlayerPhase.Ad) ui.ad?.let { PrerollAd(it, actions, compact = true) }
        }
    }

    // The cellular prompt sits outside the PiP check and the Box, so it is shown whenever the view
    // model asks for it.
    if (ui.cellularPrompt) CellularDialog(onConfirm = vm::confirmCellular, onCancel = vm::cancelCellular)
    if (showEpisodeSheet) {
        ModalBottomSheet(onDismissRequest = { showEpisodeSheet = false }, containerColor = CbTheme.colors.card) {
            Column(Modifier.padding(horizontal = 16.dp).heightIn(max = 520.dp)) {
                // The header joins the title, the episode count and the unit word for this episode
                // kind.
                Text(detail.title + " · 共 " + episodes.size + " " + EpisodeLogic.unit(detail.episodeKind), color = CbTheme.colors.foreground, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(bottom = 12.dp))
                // Selecting an episode closes the sheet before asking the view model to switch
                // with autoplay; the grid highlights the view model's current id, not the pager
                // page.
                EpisodeGridPanel(episodes, detail.episodeKind, ui.currentEpisodeId, null, onSelect = { ep -> showEpisodeSheet = false; vm.selectEpisode(ep.id, autoplay = true) }, columns = 6)
            }
        }
    }
}

/**
 * One rail button: a 56 dp cell whose whole area is tappable. Clipping comes before `clickable`,
 * so the touch ripple keeps the rounded corners.
 */
@Composable
private fun SideAction(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    Column(
        modifier = Modifier.width(56.dp).clip(RoundedCornerShape(8.dp)).clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label also serves as the accessibility description, and the selected state is shown
        // only by the accent tint.
        Icon(icon, contentDescription = label, modifier = Modifier.size(30.dp), tint = if (selected) CbTheme.colors.brandHot else Color.White)
        Spacer(Modifier.height(2.dp))
        Text(label, color = Color.White, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}
