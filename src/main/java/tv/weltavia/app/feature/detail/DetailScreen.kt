/*
 * Builds the media detail page on top of DetailViewModel and CommentsViewModel. DetailRoute
 * collects their state and one-shot event flows, reports ON_STOP to the view model, and picks an
 * offline, error, short-drama, wide or loading layout. WideDetailScreen keeps local UI state
 * (fullscreen, sheets, compose target) and places the player above one lazy list holding info and
 * comments. Player callbacks reach the view model through a remembered PlayerActions object. A
 * shared TextInputSheet sends danmaku and comments, and each send reports back through a done
 * callback that closes the sheet on success.
 */
package tv.weltavia.app.feature.detail

import android.util.Rational
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material.icons.outlined.SubtitlesOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.LoadingState
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.PersonRef
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.player.PlaybackState
import tv.weltavia.app.feature.detail.player.PlayerActions
import tv.weltavia.app.feature.detail.player.AutoPipEffect
import tv.weltavia.app.feature.detail.player.AutoRotateEffect
import tv.weltavia.app.feature.detail.player.FullscreenEffect
import tv.weltavia.app.feature.detail.player.KeepScreenOnEffect
import tv.weltavia.app.feature.detail.player.VideoPlayer
import tv.weltavia.app.feature.detail.player.enterPip
import tv.weltavia.app.feature.detail.player.findActivity
import tv.weltavia.app.feature.detail.player.rememberIsInPictureInPicture
import tv.weltavia.app.feature.detail.shortdrama.ShortDramaScreen
import tv.weltavia.app.feature.detail.ui.ActionRow
import tv.weltavia.app.feature.detail.ui.CrossResumeBanner
import tv.weltavia.app.feature.detail.ui.EpisodeGridPanel
import tv.weltavia.app.feature.detail.ui.InfoHeader
import tv.weltavia.app.feature.detail.ui.OfflineContent
import tv.weltavia.app.feature.detail.ui.SectionTitle
import tv.weltavia.app.feature.detail.ui.SynopsisContent
import tv.weltavia.app.feature.detail.ui.commentSection
import tv.weltavia.app.feature.detail.ui.episodeSummary

/**
 * The when branches are checked in order. Offline wins even if a detail is already loaded. An
 * error page shows only while no detail exists, so a detail that is already loaded hides a later
 * error. With neither detail nor error, the loading page is shown.
 */
@Composable
fun DetailRoute(navigator: AppNavigator, vm: DetailViewModel = hiltViewModel(), comments: CommentsViewModel = hiltViewModel()) {
    // Both flows are collected only while the lifecycle is at least STARTED, so state stops
    // updating in the background.
    val ui by vm.state.collectAsStateWithLifecycle()
    val playback by vm.playback.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Keyed on vm, so the collector is started once per view model instance and cancelled when the
    // route leaves composition.
    LaunchedEffect(vm) { vm.events.collect(DetailEventCollector(ctx, navigator)) }
    // 评论区的一次性事件：消息提示与未登录时的登录引导。
    LaunchedEffect(comments) { comments.messages.collect(CommentMessageCollector(ctx)) }
    // Runs as a separate coroutine from the messages collector, so a slow message handler does not
    // hold back login prompts.
    LaunchedEffect(comments) { comments.loginRequired.collect(LoginRequiredCollector(navigator)) }
    val lifecycle = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: when the owner changes, the old observer is removed and a new
    // one is added. onDispose removes it so the observer does not outlive the screen.
    DisposableEffect(lifecycle) {
        // Only ON_STOP is handled; other lifecycle events are ignored here.
        val observer = LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_STOP) vm.onBackground() }
        lifecycle.lifecycle.addObserver(observer)
        onDispose { lifecycle.lifecycle.removeObserver(observer) }
    }

    val detail = ui.detail
    when {
        ui.offline -> SimplePage(onBack = navigator::back) { OfflineContent(navigator::back) }
        detail == null && ui.error != null ->
            SimplePage(onBack = navigator::back) { ErrorState(ui.error ?: "加载失败", onRetry = vm::load) }
        detail != null -> if (ui.immersiveShort) {
            ShortDramaScreen(vm, ui, playback, navigator)
        } else {
            WideDetailScreen(vm, comments, ui, playback, navigator)
        }
        else -> SimplePage(onBack = navigator::back) { LoadingState() }
    }
}

/** 无 Scaffold 的简单页（offline / loading / error），带一个返回键。 */
@Composable
private fun SimplePage(onBack: () -> Unit, content: @Composable () -> Unit) {
    // content is drawn first and the back button last, so the button sits on top at the box's
    // default top-start corner.
    androidx.compose.foundation.layout.Box(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        content()
        IconButton(
            onClick = onBack,
            modifier = Modifier.padding(4.dp),
        ) { BackButtonIcon() }
    }
}

/** 简单页左上角的返回图标。 */
@Composable
private fun BackButtonIcon() {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = CbTheme.colors.foreground)
}

/**
 * Returns one PlayerActions object per vm/navigator pair, so the player does not get a new
 * callback object on each recomposition. Most calls forward straight to the view model. Fullscreen
 * and PiP read the latest caller values through rememberUpdatedState.
 */
@Composable
fun rememberPlayerActions(
    vm: DetailViewModel,
    navigator: AppNavigator,
    onFullscreen: (Boolean) -> Unit,
    pipAspect: Rational,
): PlayerActions {
    val ctx = LocalContext.current
    // onFullscreen and pipAspect change between recompositions, but the object below is not
    // rebuilt for them. Reading them through updated state keeps its methods from using stale
    // values.
    val latestOnFullscreen by rememberUpdatedState(onFullscreen)
    val latestPipAspect by rememberUpdatedState(pipAspect)
    // Only vm and navigator are keys. ctx is captured when the object is first created.
    return remember(vm, navigator) {
        object : PlayerActions {
            override fun onPlayClick() = vm.requestPlay()
            override fun onTogglePlay() = vm.togglePlay()
            override fun onSeek(positionMs: Long) = vm.seekTo(positionMs)
            override fun onSpeed(speed: Float) = vm.setSpeed(speed)
            override fun onLine(index: Int) = vm.switchLine(index)
            override fun onEpisode(episodeId: Long) = vm.selectEpisode(episodeId)
            override fun onNext() = vm.playNext()
            override fun onRetry() = vm.retryPlayback()
            override fun onBack() = navigator.back()
            override fun onFullscreen(enable: Boolean) = latestOnFullscreen(enable)
            override fun onPip() {
                // If no Activity is found, the call does nothing.
                ctx.findActivity()?.enterPip(latestPipAspect)
            }
            override fun onDanmakuToggle(enabled: Boolean) = vm.setDanmakuEnabled(enabled)
            override fun onReportDanmaku(item: DanmakuItem) {
                // Reads the view model's current state at click time rather than a value captured
                // during composition. Logged-out users are sent to the login flow and nothing is
                // navigated.
                if (!vm.state.value.isLoggedIn) { vm.requireLogin(); return }
                latestOnFullscreen(false) // 先退出全屏再跳转反馈页
                navigator.navigate(Routes.feedback("complaint", "danmaku", item.id))
            }
            override fun onSkipAd() = vm.skipAd()
            override fun onAdClick(index: Int) {
                // getOrNull makes an index out of range, or a missing ad, a silent no-op.
                vm.state.value.ad?.items?.getOrNull(index)?.let { vm.clickAd(it) }
            }
            override fun onRestartFromBeginning() = vm.restartFromBeginning()
            override fun onCancelOutro() = vm.cancelOutro()
            override fun onPlayNextNow() = vm.playNextNow()
            override fun onTipShown() = vm.clearPlayerTip()
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WideDetailScreen(vm: DetailViewModel, comments: CommentsViewModel, ui: DetailUiState, playback: PlaybackState, navigator: AppNavigator) {
    // Returns without drawing anything if the detail is gone, though the caller only reaches here
    // with a non-null detail.
    val detail = ui.detail ?: return
    // rememberSaveable keeps fullscreen across configuration changes such as the rotation that
    // fullscreen itself can trigger.
    var fullscreen by rememberSaveable { mutableStateOf(false) }
    // 画中画中只渲染播放器，隐藏信息区。
    val inPip by rememberIsInPictureInPicture()
    // A known size is required. For example, 1080x1920 gives true, while an unknown 0x0 size
    // counts as not vertical.
    val isVertical = playback.videoHeight > playback.videoWidth && playback.videoWidth > 0
    // A 1920x1080 video gives Rational(1920, 1080). While either side is still 0, PiP falls back
    // to 16:9.
    val pipAspect =
        if (playback.videoWidth > 0 && playback.videoHeight > 0) Rational(playback.videoWidth, playback.videoHeight)
        else Rational(16, 9)
    val playerActions = rememberPlayerActions(vm, navigator, onFullscreen = { fullscreen = it }, pipAspect = pipAspect)

    // 选集弹层 / 简介弹层 / 评论输入弹层的本地状态。
    val showEpisodeSheetState = remember { mutableStateOf(false) }
    var showEpisodeSheet by showEpisodeSheetState
    var showSynopsis by remember { mutableStateOf(false) }
    // 评论输入弹层的目标：发弹幕，或发评论 / 回复。
    val composeTargetState = remember { mutableStateOf<ComposeTarget?>(null) }
    var composeTarget by composeTargetState

    val playing = ui.phase == PlayerPhase.Playing
    // Fullscreen is not applied while in picture-in-picture, even if the saved flag is true.
    FullscreenEffect(fullscreen = fullscreen && !inPip, portraitVideo = isVertical)
    KeepScreenOnEffect(keepScreenOn = playback.isPlaying)
    // Auto-PiP needs both the Playing phase and the player actually playing, so a paused video
    // does not enter PiP on leave.
    AutoPipEffect(enabled = playing && playback.isPlaying, aspect = pipAspect)
    // 播放中、已起播、非画中画且非竖版视频时启用自动横竖屏，由回调同步全屏状态。
    val autoRotate = playing && playback.hasStarted && !inPip && !isVertical
    // The effect reports orientation-driven changes back through this callback, which keeps the
    // saved fullscreen flag in step.
    AutoRotateEffect(autoRotate, fullscreen) { fullscreen = it }
    // 全屏时返回键先退出全屏。
    BackHandler(enabled = fullscreen) { fullscreen = false }

    // Hoisted above the fullscreen check, so the scroll position survives while the list is
    // removed during fullscreen or PiP.
    val listState = rememberLazyListState()

    // 评论区状态来自独立的 CommentsViewModel。
    val commentsState by comments.state.collectAsStateWithLifecycle()

    // 全屏或画中画时背景为黑色。
    Column(Modifier.fillMaxSize().background(if (fullscreen || inPip) Color.Black else CbTheme.colors.background)) {
        // 播放器区：非全屏固定 16:9；全屏/画中画铺满。
        VideoPlayer(
            ui = ui, playback = playback, player = vm.controller.player,
            fullscreen = fullscreen, inPictureInPicture = inPip, actions = playerActions,
            modifier = if (fullscreen || inPip) Modifier.fillMaxSize() else Modifier.fillMaxWidth().aspectRatio(16f / 9f),
        )

        // 非全屏、非画中画时才显示信息与交互区。
        if (!fullscreen && !inPip) {
            // 跨集续播提示。
            ui.crossResume?.let { cr ->
                CrossResumeBanner(
                    cr = cr,
                    onContinue = vm::continueCrossResume,
                    onDismiss = vm::dismissCrossResume,
                )
            }
            // 弹幕栏：站点开启弹幕时显示；点中间长条（需登录）打开弹幕输入弹层。
            if (ui.danmakuSiteEnabled) {
                // The toggle flips the value read in this composition, so one tap always inverts
                // what the icon currently shows.
                val dmEnabled = ui.settings.danmakuEnabled
                DanmakuBar(
                    enabled = dmEnabled,
                    onToggle = { vm.setDanmakuEnabled(!dmEnabled) },
                    onBarClick = {
                        if (ui.isLoggedIn) composeTarget = ComposeTarget.Danmaku else vm.requireLogin()
                    },
                )
            }
            // Separates the player and the fixed bars from the scrolling list below.
            HorizontalDivider(color = CbTheme.colors.border.copy(alpha = 0.4f))

            // 详情与评论放进同一个 LazyColumn，占满剩余高度。
            LazyColumn(Modifier.weight(1f), state = listState) {
                // Stable string keys let the list keep item identity and scroll position as
                // optional sections appear or disappear.
                item("info") { InfoHeader(detail) { showSynopsis = true } }
                item("actions") {
                    ActionRow(
                        ui, onFavorite = vm::toggleFavorite, onLike = vm::toggleLike, onShare = vm::share,
                        onFeedback = { navigator.navigate(Routes.feedback("complaint", "media", detail.id)) },
                    )
                }
                val lines = ui.lines
                // 多线路时显示线路切换。
                if (lines.size > 1) {
                    item("lines-title") { Spacer(Modifier.height(6.dp)) }
                    item("lines") {
                        // The helper's result is invoked with this item scope to draw the line
                        // chips.
                        WideDetailLineChips(ui, vm)(this)
                    }
                }
                // 多集时显示选集；标题可打开选集弹层。
                if (detail.episodes.size > 1) {
                    // Receives the sheet state so its title can open the episode bottom sheet.
                    item("eps-title") { WideDetailEpisodeSection(detail, showEpisodeSheetState)(this) }
                    item("eps") {
                        WideDetailEpisodeRow(detail, ui, vm)(this)
                    }
                }
                // 演员表（导演或演员非空时）。
                if (detail.directors.isNotEmpty() || detail.actors.isNotEmpty()) {
                    item("cast-title") { SectionTitle("演员表") }
                    item("cast") {
                        WideDetailCastRow(detail, navigator)(this)
                    }
                }
                // 推荐。
                if (detail.recommendItems.isNotEmpty()) {
                    item("rec-title") { SectionTitle("推荐") }
                    item("rec") {
                        WideDetailRecommendRow(detail, navigator)(this)
                    }
                }
                // 评论区（commentEnabled 时显示）。
                if (ui.commentEnabled) {
                    item("comment-gap") { Spacer(Modifier.height(8.dp)) }
                    val myId = if (ui.isLoggedIn) ui.myUserId else null
                    // commentSection adds its own items straight to the list scope rather than
                    // going inside a single item. Logged-out users pass an empty id.
                    commentSection(commentsState, myId ?: "", WideDetailCommentActions(ui, vm, composeTargetState, comments, navigator))
                }
                // 底部留白。
                item("bottom") { Spacer(Modifier.height(52.dp)) }
            }
        }
    }

    // 移动网络确认弹层。
    if (ui.cellularPrompt) {
        // Shown over the whole screen, including fullscreen, while the view model holds the
        // cellular prompt flag.
        CellularDialog(onConfirm = vm::confirmCellular, onCancel = vm::cancelCellular)
    }

    if (showEpisodeSheet) {
        // The sheet is composed only while the flag is true. Dismissing it clears the flag, which
        // removes it.
        ModalBottomSheet(
            onDismissRequest = { showEpisodeSheet = false },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = CbTheme.colors.card,
        ) {
            // Caps the sheet body at 520dp so long episode lists scroll inside the grid instead of
            // covering the screen.
            Column(Modifier.padding(horizontal = 16.dp).heightIn(max = 520.dp)) {
                Text("选集 · ${episodeSummary(detail.episodes.size, detail.episodeKind, detail.updateStatus)}",
                    color = CbTheme.colors.foreground, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(bottom = 12.dp))
                EpisodeGridPanel(
                    episodes = detail.episodes,
                    episodeKind = detail.episodeKind,
                    currentId = ui.currentEpisodeId,
                    selectedId = ui.crossResume?.episodeId,
                    onSelect = { showEpisodeSheet = false; vm.selectEpisode(it.id) },
                )
            }
        }
    }

    if (showSynopsis) {
        ModalBottomSheet(onDismissRequest = { showSynopsis = false }, containerColor = CbTheme.colors.card) {
            // Closes the synopsis sheet before navigating to the person search.
            SynopsisContent(detail) { person, role -> showSynopsis = false; navigator.navigate(personSearchRoute(person, role)) }
        }
    }

    // 评论 / 回复 / 弹幕输入弹层，发送成功后关闭。
    composeTarget?.let { target ->
        val hint = when (target) {
            ComposeTarget.Danmaku -> "发个友善的弹幕见证当下"
            else -> "友善发言，理性讨论"
        }
        TextInputSheet(
            title = when (target) {
                ComposeTarget.Danmaku -> "发弹幕"
                is ComposeTarget.Comment -> when {
                    // A reply to a specific reply names that reply's author. Otherwise a reply
                    // names the parent comment's author, and a plain comment gets a generic title.
                    target.to != null -> "回复 @${target.to.user.nickname}"
                    target.parent != null -> "回复 @${target.parent.user.nickname}"
                    else -> "发表评论"
                }
            },
            placeholder = hint,
            maxLength = if (target == ComposeTarget.Danmaku) 50 else 500,
            onDismiss = { composeTarget = null },
            onSend = { text, done ->
                when (target) {
                    // done(ok) runs first so the sheet clears its sending flag. On success the
                    // target is cleared, which removes the sheet; on failure it stays open with
                    // the text intact.
                    ComposeTarget.Danmaku -> vm.sendDanmaku(text) { ok -> done(ok); if (ok) composeTarget = null }
                    is ComposeTarget.Comment -> comments.send(text, target.parent, target.to) { ok -> done(ok); if (ok) composeTarget = null }
                }
            },
        )
    }
}

/**
 * 弹幕栏：左侧开关切换弹幕显示（亮=开启，灰=关闭），点击中间的圆角长条打开弹幕输入。
 */
@Composable
private fun DanmakuBar(enabled: Boolean, onToggle: () -> Unit, onBarClick: () -> Unit) {
    // The row holds, in order, the toggle icon, the input bar, which takes all remaining width,
    // and a trailing 8dp gap.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 弹幕开关：Subtitles 图标 = 开启 / SubtitlesOff = 关闭。
        IconButton(onClick = onToggle) {
            Icon(
                imageVector = if (enabled) Icons.Outlined.Subtitles else Icons.Outlined.SubtitlesOff,
                contentDescription = if (enabled) "关闭弹幕" else "开启弹幕",
                tint = if (enabled) CbTheme.colors.primary else CbTheme.colors.foregroundSoft,
            )
        }
        Box(
            Modifier
                .weight(1f)
                .heightIn(min = 40.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(CbTheme.colors.muted)
                .clickable(onClick = onBarClick)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                if (enabled) "发个友善的弹幕见证当下" else "弹幕已关闭",
                color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.width(8.dp))
    }
}

/**
 * 移动网络播放确认弹层。
 */
@Composable
fun CellularDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
    // Tapping outside the dialog or pressing back calls onCancel, the same as the cancel button.
    AlertDialog(
        onDismissRequest = onCancel,
        confirmButton = { TextButton(onClick = onConfirm) { Text("继续") } },
        dismissButton = { TextButton(onClick = onCancel) { Text("取消") } },
        title = { Text("正在使用移动网络") },
        text = { Text("当前不是 WiFi 网络，继续观看可能产生流量费用。是否继续？") },
        containerColor = CbTheme.colors.card,
    )
}

/**
 * 弹幕/评论发送共用的输入底部弹层。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TextInputSheet(
    title: String,
    placeholder: String,
    maxLength: Int,
    onDismiss: () -> Unit,
    onSend: (text: String, done: (Boolean) -> Unit) -> Unit,
) {
    // The draft text survives configuration changes. sending uses plain remember and resets to
    // false if the sheet is recreated.
    var text by rememberSaveable { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    // 打开即聚焦输入框；requestFocus 可能抛异常，故包在 runCatching 中。
    val focusRequester = remember { FocusRequester() }
    // The Unit key makes this run once, when the sheet enters composition.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = CbTheme.colors.card) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 16.dp).imePadding()) {
            Text(title, color = CbTheme.colors.foreground, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = text,
                    onValueChange = { if (it.length <= maxLength) text = it },
                    placeholder = { Text(placeholder) },
                    modifier = Modifier.weight(1f).focusRequester(focusRequester),
                    maxLines = 4,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = CbTheme.colors.foreground, unfocusedTextColor = CbTheme.colors.foreground,
                        cursorColor = CbTheme.colors.primary, focusedBorderColor = CbTheme.colors.primary,
                        unfocusedBorderColor = CbTheme.colors.border,
                    ),
                )
                Spacer(Modifier.width(8.dp))
                IconButton(
                    onClick = { sending = true; onSend(text) { ok -> sending = false; if (ok) text = "" } },
                    enabled = text.isNotBlank() && !sending,
                    modifier = Modifier.size(48.dp),
                ) {
                    // The icon turns grey for blank text, matching the disabled state of the
                    // button.
                    Icon(Icons.Filled.ArrowUpward, "发送", tint = if (text.isBlank()) CbTheme.colors.foregroundSoft else CbTheme.colors.primary)
                }
            }
            // The 56dp end padding equals the 48dp send button plus the 8dp spacer, so the counter
            // lines up under the text field's right edge.
            Text("${text.length}/$maxLength", color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.align(Alignment.End).padding(top = 4.dp, end = 56.dp))
        }
    }
}

/** 人物跳转目标：有 ID → 按人物搜索；否则按名字搜索。 */
internal fun personSearchRoute(p: PersonRef, role: String): String =
    if (p.id > 0) Routes.searchPerson(p.id, p.name, role) else Routes.search(p.name)
