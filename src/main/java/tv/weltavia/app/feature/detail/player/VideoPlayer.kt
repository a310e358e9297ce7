/*
 * Draws the detail screen's player: the video surface, the cover until the first frame, danmaku,
 * two gesture layers, a top bar, the bottom ControlBar, overlays and a side panel on the right. ui
 * and playback come in as parameters and every user intent leaves through PlayerActions. Purely
 * visual state is kept locally: whether the controls are visible, the last interaction time,
 * gesture feedback, the long-press boost, the open panel and the danmaku to report. touch shows
 * the controls and restarts the four-second hide timer, and is called from taps and seek-bar
 * drags. In picture-in-picture only the picture and cover are drawn.
 */
package tv.weltavia.app.feature.detail.player

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import kotlinx.coroutines.delay
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.player.PlaybackState
import tv.weltavia.app.feature.detail.DetailUiState
import tv.weltavia.app.feature.detail.PlayerPhase
import tv.weltavia.app.feature.detail.logic.EpisodeLogic
import tv.weltavia.app.feature.detail.logic.formatTime
import tv.weltavia.app.feature.detail.ui.EpisodeGridPanel

/** 倍速面板的可选速度。 */
private val SPEEDS: List<Any?> = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)

/** 有操作：显示控制层并记下操作时刻，自动隐藏从此刻重新计时。 */
internal fun touch(controlsVisible: MutableState<Boolean>, interaction: MutableLongState) {
    controlsVisible.value = true
    // Writing a new timestamp changes interaction even when the controls were already visible,
    // which restarts the hide effect keyed on it.
    interaction.longValue = SystemClock.uptimeMillis()
}

/** 倍速文字：整数不带小数（1、2），其余原样（0.75、1.25）。 */
internal fun fmtSpeed(speed: Float): String = if (speed % 1f == 0f) speed.toInt().toString() else speed.toString()

/** 侧栏面板的单选行：选中项用主色并带勾。 */
@Composable
internal fun PanelOption(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).clickable(onClick = onClick).padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) on the label pushes the check icon to the right edge of the row.
        Text(
            label, color = if (selected) CbTheme.colors.primary else Color.White,
            style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f),
        )
        if (selected) Icon(Icons.Filled.Check, contentDescription = null, tint = CbTheme.colors.primary)
    }
}

/**
 * 把 [player] 的画面渲染到 SurfaceView；已知视频尺寸时按其宽高比居中，否则铺满。player 为 null（已释放）时只占位。
 */
@Composable
fun PlayerSurface(player: Player?, modifier: Modifier = Modifier) {
    // Keyed on player, so a new player starts with an unknown ratio and fills the box until its
    // size is reported.
    var ratio by remember(player) { mutableFloatStateOf(0f) }
    DisposableEffect(player) {
        if (player == null) return@DisposableEffect onDispose {}
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // A zero width or height, as in an unknown size, is ignored so the last known
                // ratio stays.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    // The pixel aspect ratio is included: 1920x1080 with square pixels gives 1.78,
                    // and 1440x1080 with a pixel ratio of 1.333 also gives about 1.78.
                    ratio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                }
            }
        }
        player.addListener(listener)
        // Removing the listener on dispose stops a released or replaced player from writing ratio
        // here.
        onDispose { player.removeListener(listener) }
    }
    Box(modifier, contentAlignment = Alignment.Center) {
        // update runs on each recomposition and attaches the view to the current player; onRelease
        // detaches it when the view leaves composition.
        AndroidView(
            factory = { SurfaceView(it) },
            modifier = if (ratio > 0f) Modifier.aspectRatio(ratio) else Modifier.fillMaxSize(),
            update = { player?.setVideoSurfaceView(it) },
            onRelease = { player?.clearVideoSurfaceView(it) },
        )
    }
}

/**
 * 播放器：画面、弹幕、手势（单击显隐控制层或点弹幕举报、双击播停、长按 2x、拖动调进度 / 亮度 / 音量）、
 * 控制层、侧栏面板（倍速 / 线路 / 选集 / 更多）与覆盖层（贴片广告、失败、片尾倒计时、提示）。
 * 画中画时只渲染画面。
 */
@Composable
fun VideoPlayer(
    ui: DetailUiState,
    playback: PlaybackState,
    player: Player?,
    fullscreen: Boolean,
    inPictureInPicture: Boolean,
    actions: PlayerActions,
    modifier: Modifier = Modifier,
) {
    val detail = ui.detail
    val context = LocalContext.current
    val controlsVisible = remember { mutableStateOf(true) }
    // Time of the last interaction from SystemClock.uptimeMillis; its change is what restarts the
    // hide timer.
    val interaction = remember { mutableLongStateOf(0L) }
    val feedback = remember { mutableStateOf<GestureFeedback?>(null) }
    val boosting = remember { mutableStateOf(false) }
    var panel by remember { mutableStateOf(Panel.None) }
    var reportItem by remember { mutableStateOf<DanmakuItem?>(null) }
    // Shared by DanmakuLayer, which draws with it, and by the tap handler, which hit-tests through
    // it.
    val danmakuEngine = remember { DanmakuEngine() }
    // Gesture handlers are installed once, so they read the latest values through these holders.
    val currentPlayback = rememberUpdatedState(playback)
    val currentActions = rememberUpdatedState(actions)
    val danmakuOn by rememberUpdatedState(ui.danmakuOn)
    // Keyed on context, so a different context gets its own brightness and audio handles.
    val brightness = remember(context) { WindowBrightness(context.findActivity()) }
    val audio = remember(context) { context.getSystemService(Context.AUDIO_SERVICE) as AudioManager }
    // The effect's result comes from BrightnessReset, which runs when the effect leaves
    // composition or brightness changes.
    DisposableEffect(brightness) { BrightnessReset(brightness) }
    // 播放中无操作 4 秒后隐藏控制层；面板打开时不隐藏。
    LaunchedEffect(controlsVisible.value, interaction.longValue, playback.isPlaying, panel) {
        // Any change of a key restarts the delay, so the four seconds count from the latest
        // interaction, visibility change, play state change or panel change.
        if (controlsVisible.value && playback.isPlaying && panel == Panel.None) {
            delay(4000)
            controlsVisible.value = false
        }
    }
    val playing = ui.phase == PlayerPhase.Playing
    val phase = ui.phase

    Box(modifier.background(Color.Black).clipToBounds()) {
        // The surface exists only in the Playing phase, so no other phase attaches a view to the
        // player's video output.
        if (playing) PlayerSurface(player, Modifier.fillMaxSize())
        // 首帧前以封面作底。
        if ((!playing || !playback.hasStarted) && detail != null) {
            // The SEO image is preferred; the cover is used when it is empty.
            PosterImage(detail.seo.img.ifEmpty { detail.cover }, detail.title, Modifier.fillMaxSize(), ContentScale.Crop)
        }
        // Returning here skips danmaku, gestures, controls, overlays and panels in
        // picture-in-picture; the report dialog after the Box is still composed.
        if (inPictureInPicture) return@Box

        if (playing && ui.danmakuOn && playback.hasStarted) {
            // Position is passed as a lambda over the latest playback, so the layer reads the
            // current value whenever it calls it; the text scale is 1.2 in fullscreen.
            DanmakuLayer(
                danmakuEngine, ui.danmaku, ui.myDanmaku, { currentPlayback.value.positionMs },
                playback.isPlaying, if (fullscreen) 1.2f else 1f, Modifier.fillMaxSize(),
            )
        }
        if (playing) {
            // Both pointerInput blocks are keyed on Unit and installed once; they reach changing
            // values only through the remembered holders above.
            Box(
                Modifier.fillMaxSize()
                    .pointerInput(Unit) {
                        // awaitEachGesture runs the drag handler again for each new gesture.
                        awaitEachGesture {
                            handleVideoPlayerGestures(brightness, audio, currentPlayback, controlsVisible, interaction, feedback, currentActions)
                        }
                    }
                    .pointerInput(Unit) {
                        detectTapGestures(
                            onTap = { offset ->
                                // A tap on a danmaku asks to report it; any other tap shows or hides the controls.
                                val hit = if (danmakuOn) danmakuEngine.hitTest(offset) else null
                                when {
                                    hit != null -> reportItem = hit
                                    // A tap hides visible controls, while hidden ones are shown
                                    // through touch, which also restarts the hide timer.
                                    controlsVisible.value -> controlsVisible.value = false
                                    else -> touch(controlsVisible, interaction)
                                }
                            },
                            onDoubleTap = { currentActions.value.onTogglePlay() },
                            onLongPress = {
                                if (currentPlayback.value.isPlaying) {
                                    // Boost applies only while playing; boosting also drives the
                                    // pill drawn near the top.
                                    boosting.value = true
                                    currentActions.value.onSpeed(2f)
                                }
                            },
                            onPress = { videoPlayerPressRelease(it, boosting, currentActions) },
                        )
                    },
            )
        }

        // The title is the show title plus the episode's display name when there are several
        // episodes; with one episode, or an index outside the list, only the show title is shown.
        val title = listOfNotNull(
            detail?.title,
            detail?.episodes?.getOrNull(ui.currentEpisodeIndex)
                ?.takeIf { detail.episodes.size > 1 }
                ?.let { EpisodeLogic.displayName(it, ui.currentEpisodeIndex, detail.episodeKind) },
        ).joinToString(" ")
        // In fullscreen, back leaves fullscreen first instead of leaving the screen.
        val onBack = { if (fullscreen) actions.onFullscreen(false) else actions.onBack() }

        when {
            // Branch order matters: Ad first, then Dead, then any other non-playing phase, then
            // Playing; in the Ad phase with no ad data nothing is drawn.
            phase == PlayerPhase.Ad -> ui.ad?.let { PrerollAd(it, actions, compact = fullscreen) }
            phase is PlayerPhase.Dead -> {
                DeadOverlay(phase.unavailable, actions)
                BackButton(onBack, Modifier.align(Alignment.TopStart))
            }
            !playing -> {
                // Idle: a play button over the cover.
                BackButton(onBack, Modifier.align(Alignment.TopStart))
                CenterButton(Icons.Filled.PlayArrow, "播放", Modifier.align(Alignment.Center)) { actions.onPlayClick() }
            }
            else -> {
                // The spinner shows only while playback is wanted; a started player that is paused
                // shows the play button instead, even while buffering.
                if (playback.playWhenReady && (playback.isBuffering || ui.episodeLoading)) {
                    CircularProgressIndicator(
                        Modifier.align(Alignment.Center).size(40.dp), color = Color.White, strokeWidth = 3.dp,
                    )
                } else if (playback.hasStarted && !playback.playWhenReady) {
                    CenterButton(Icons.Filled.PlayArrow, "播放", Modifier.align(Alignment.Center)) { actions.onTogglePlay() }
                }
                if (controlsVisible.value) {
                    Row(
                        Modifier.align(Alignment.TopCenter).fillMaxWidth()
                            .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.6f), Color.Transparent)))
                            .padding(end = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        BackButton(onBack)
                        Text(
                            title, color = Color.White, style = MaterialTheme.typography.titleSmall,
                            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
                        )
                        IconButton(onClick = { panel = Panel.More }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "更多", tint = Color.White)
                        }
                    }
                    // ControlBar gets the visibility and interaction holders so a seek-bar drag
                    // keeps the controls on screen.
                    ControlBar(ui, playback, fullscreen, actions, controlsVisible, interaction, Modifier.align(Alignment.BottomCenter)) { panel = it }
                }
                // Gesture feedback and the tips are drawn whenever playing, whether or not the
                // controls are shown.
                feedback.value?.let { GestureFeedbackBadge(it, Modifier.align(Alignment.Center)) }
                if (boosting.value) SpeedBoostPill(Modifier.align(Alignment.TopCenter).padding(top = 48.dp))
                PlayerTips(ui, actions, Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 64.dp))
                ui.outroCountdown?.let {
                    OutroCountdown(it, actions, Modifier.align(Alignment.BottomEnd).padding(end = 12.dp, bottom = 64.dp))
                }
            }
        }

        // Drawn last in the Box, so the panel and its dismiss layer sit above the controls and
        // gesture layers.
        if (panel != Panel.None) {
            // Tapping outside the panel closes it.
            Box(Modifier.fillMaxSize().clickable { panel = Panel.None })
            // The panel is pinned to the right edge, 320dp wide in fullscreen and 220dp otherwise.
            Column(
                Modifier.align(Alignment.CenterEnd).fillMaxHeight().width(if (fullscreen) 320.dp else 220.dp)
                    .background(Color.Black.copy(alpha = 0.85f)).padding(vertical = 8.dp),
            ) {
                val close = { panel = Panel.None }
                when (panel) {
                    Panel.Speed -> LazyColumn {
                        // Each row gets the whole list and its index rather than the item, along
                        // with close.
                        itemsIndexed(SPEEDS) { index, _ -> SidePanelSpeedItem(SPEEDS, index, playback, actions, close) }
                    }
                    Panel.Line -> LazyColumn {
                        itemsIndexed(ui.lines) { index, _ -> SidePanelLineItem(ui.lines, index, ui, actions, close) }
                    }
                    Panel.Episodes -> if (detail != null) {
                        EpisodeGridPanel(
                            detail.episodes, detail.episodeKind, ui.currentEpisodeId, ui.crossResume?.episodeId,
                            onSelect = { close(); actions.onEpisode(it.id) },
                            modifier = Modifier.padding(horizontal = 12.dp), columns = 4, compact = true,
                        )
                    }
                    Panel.More -> {
                        // The danmaku switch appears only when the site enables danmaku, and
                        // toggling it leaves the panel open.
                        if (ui.danmakuSiteEnabled) {
                            PanelOption("弹幕", ui.settings.danmakuEnabled) { actions.onDanmakuToggle(!ui.settings.danmakuEnabled) }
                        }
                        // Passed false because picture-in-picture is an action, not a choice; the
                        // panel closes before the action runs.
                        PanelOption("小窗播放", false) { close(); actions.onPip() }
                    }
                    Panel.None -> {}
                }
            }
        }
    }

    reportItem?.let { item ->
        DanmakuReportDialog(item, onDismiss = { reportItem = null }) {
            // Both dismiss and confirm clear reportItem, so the dialog closes before the report is
            // sent.
            reportItem = null
            actions.onReportDanmaku(item)
        }
    }
}

/** 底部控制条：播停、下一集、进度条与时间、倍速 / 线路 / 选集入口、全屏切换。 */
@Composable
private fun ControlBar(
    ui: DetailUiState,
    playback: PlaybackState,
    fullscreen: Boolean,
    actions: PlayerActions,
    controlsVisible: MutableState<Boolean>,
    interaction: MutableLongState,
    modifier: Modifier,
    onPanel: (Panel) -> Unit,
) {
    val episodes = ui.detail?.episodes.orEmpty()
    // While dragging, the bar and time show dragValue instead of the playback position.
    var dragging by remember { mutableStateOf(false) }
    var dragValue by remember { mutableFloatStateOf(0f) }
    // A duration of zero or less means unknown: the fraction and buffered fraction are 0 and a
    // finished drag does not seek; otherwise 30000 of 120000 ms gives 0.25.
    val duration = playback.durationMs
    // While dragging the thumb follows the finger and the time previews the target.
    val value = if (dragging) dragValue else if (duration > 0) playback.positionMs.toFloat() / duration else 0f
    Row(
        modifier.fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.6f))))
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = actions::onTogglePlay) {
            // The pause icon shows only while play is wanted and not ended, so an ended video
            // shows play; the description follows playWhenReady alone.
            Icon(
                if (playback.playWhenReady && !playback.isEnded) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (playback.playWhenReady) "暂停" else "播放", tint = Color.White,
            )
        }
        // The next button appears only when EpisodeLogic finds an episode after the current one.
        if (EpisodeLogic.nextEpisode(episodes, ui.currentEpisodeId) != null) {
            IconButton(onClick = actions::onNext) { Icon(Icons.Filled.SkipNext, contentDescription = "下一集", tint = Color.White) }
        }
        // onDone turns the fraction back into ms, so 0.5 of 120000 ms seeks to 60000, and then
        // clears dragging so the bar follows playback again.
        SeekBar(
            value = value,
            bufferedFraction = if (duration > 0) playback.bufferedPositionMs.toFloat() / duration else 0f,
            onChange = { dragging = true; dragValue = it; touch(controlsVisible, interaction) },
            onDone = { if (duration > 0) actions.onSeek((dragValue * duration).toLong()); dragging = false },
            activeColor = CbTheme.colors.primary,
            modifier = Modifier.weight(1f).height(32.dp),
        )
        // The time follows value, so it previews the drag target; formatTime is given whole
        // seconds.
        Text(
            formatTime((value * duration).toLong() / 1000) + " / " + formatTime(duration / 1000),
            color = Color.White, style = MaterialTheme.typography.labelSmall, modifier = Modifier.padding(horizontal = 6.dp),
        )
        // At 1x the plain speed label is shown; other speeds read like 1.5x or 0.75x through
        // fmtSpeed.
        BarText(if (playback.speed == 1f) "倍速" else "${fmtSpeed(playback.speed)}x") { onPanel(Panel.Speed) }
        // The line entry needs more than one line, and the episode entry needs fullscreen and
        // several episodes.
        if (ui.lines.size > 1) BarText("线路") { onPanel(Panel.Line) }
        if (fullscreen && episodes.size > 1) BarText("选集") { onPanel(Panel.Episodes) }
        IconButton(onClick = { actions.onFullscreen(!fullscreen) }) {
            Icon(
                if (fullscreen) Icons.Filled.FullscreenExit else Icons.Filled.Fullscreen,
                contentDescription = if (fullscreen) "退出全屏" else "全屏", tint = Color.White,
            )
        }
    }
}

@Composable
private fun BarText(label: String, onClick: () -> Unit) {
    // The 40dp minimum height and the padding give a touch area larger than the text itself.
    Text(
        label,
        Modifier.heightIn(min = 40.dp).clip(RoundedCornerShape(6.dp)).clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        color = Color.White, style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun BackButton(onBack: () -> Unit, modifier: Modifier = Modifier) {
    IconButton(onClick = onBack, modifier = modifier) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
    }
}

@Composable
private fun CenterButton(icon: androidx.compose.ui.graphics.vector.ImageVector, label: String, modifier: Modifier, onClick: () -> Unit) {
    // A 64dp translucent circle holding a 40dp icon; the clip before clickable keeps the ripple
    // round.
    Box(
        modifier.size(64.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.35f)).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = label, modifier = Modifier.size(40.dp), tint = Color.White)
    }
}

/** 拖动手势的即时反馈：亮度 / 音量百分比，或拖动进度的目标时间与增量。 */
@Composable
private fun GestureFeedbackBadge(feedback: GestureFeedback, modifier: Modifier) {
    // Percentages truncate, so 0.456 shows 45%; seek shows the target and duration plus a signed
    // delta in whole seconds, so a delta of -15500 ms reads -15s.
    val text = when (feedback) {
        is GestureFeedback.Brightness -> "亮度 ${(feedback.value * 100).toInt()}%"
        is GestureFeedback.Volume -> "音量 ${(feedback.value * 100).toInt()}%"
        is GestureFeedback.Seek -> {
            val sign = if (feedback.deltaMs >= 0) "+" else "-"
            "${formatTime(feedback.targetMs / 1000)} / ${formatTime(feedback.durationMs / 1000)}  " +
                "$sign${Math.abs(feedback.deltaMs) / 1000}s"
        }
    }
    Text(
        text,
        modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.7f))
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = Color.White, style = MaterialTheme.typography.titleSmall,
    )
}
