/*
 * Shows a 16:9 pager of ad slides that moves to the next slide every five seconds, but only while
 * at least half of it is on screen, the app is resumed, and no video is playing. Only the settled
 * current slide builds a muted ExoPlayer, which draws on a TextureView above the cover image. That
 * player reports back through two callbacks: one sets videoPlaying, which pauses the timer, and
 * one bumps videoEndToken, which moves to the next slide shortly after the video ends. Leaving the
 * page, scrolling, or hiding the carousel removes the player, which disposes and releases it. The
 * video frame is center-cropped with a matrix whenever the video size or the view size changes.
 */
package tv.weltavia.app.feature.home

import android.view.TextureView
import android.graphics.Matrix
import androidx.annotation.OptIn
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import tv.weltavia.app.core.designsystem.component.AdLabel
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.component.cbClickable
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.AdItem

/** 轮播播放间隔（毫秒） */
private const val AUTO_ADVANCE_MS = 5_000L

/**
 * 自动切换的横幅轮播（16:9 画布）：整幅赞助方 cover 充当背景（保证出血满屏，无黑边），右下角页点。
 *
 * 带 [AdItem.videoUrl] 的条目，自动索引切换到它时静音轮播一次视频；轮播自身节奏与视频播完各自独立：
 * 自动滚动在视频播放中暂停（不打断播放），视频播完立即切下一条（短停顿后）。
 * 切换带水平滚动动画。切走（触摸滚动）/ 不可见 / 后台均停止轮播并释放视频，避免后台耗电解码。
 */
@Composable
fun BannerCarousel(items: List<AdItem>, modifier: Modifier = Modifier, onClick: (AdItem) -> Unit) {
    // With no items, nothing is composed and no state or effects are created.
    if (items.isEmpty()) return
    val pager = rememberPagerState { items.size }
    // 视口可见（至少一半）与 App 前台状态
    var visible by remember { mutableStateOf(true) }
    // Starts true and is corrected by the observer below; addObserver replays events up to the
    // current lifecycle state, so it is set right away.
    var appResumed by remember { mutableStateOf(true) }
    // 当前页是否正在放视频；播放中轮播暂停（轮播节奏 vs 播完各算各的）
    var videoPlaying by remember { mutableStateOf(false) }
    // 视频播完一次 +1 → 触发切下一条
    var videoEndToken by remember { mutableStateOf(0) }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    DisposableEffect(lifecycle) {
        // Every event recomputes the flag from currentState instead of matching the event type, so
        // any move below RESUMED clears it.
        val o = LifecycleEventObserver { _, _ ->
            appResumed = lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        }
        lifecycle.addObserver(o)
        onDispose { lifecycle.removeObserver(o) }
    }
    // 可轮播 = 进视口 + App 前台
    val canScroll = visible && appResumed

    // 轮播节奏：不可轮播或视频播放中时协程取消；视频播完的切页由 videoEndToken 驱动
    LaunchedEffect(pager, items.size, canScroll, videoPlaying) {
        // Because canScroll and videoPlaying are keys, any change to them cancels the running
        // delay. The five-second wait then starts again from zero, for example after a video
        // stops.
        if (items.size <= 1 || !canScroll || videoPlaying) return@LaunchedEffect
        while (true) {
            delay(AUTO_ADVANCE_MS)
            // While the user is dragging, this tick is skipped and the loop waits another full
            // interval.
            if (!pager.isScrollInProgress) {
                // The modulo wraps the last page back to the first. With 3 items, page 2 goes to
                // page 0, animating back across the middle page.
                pager.animateScrollToPage((pager.currentPage + 1) % items.size)
            }
        }
    }
    // 换页即清除播放中标记
    LaunchedEffect(pager) {
        // snapshotFlow also emits the starting page when collection begins, so the flag is cleared
        // at start as well as on every page change.
        snapshotFlow { pager.currentPage }.collect { videoPlaying = false }
    }
    // 视频播完 → 短暂停顿后切下一条（tick>0 才响应，进入页面那次 0 不触发）
    LaunchedEffect(videoEndToken) {
        // The token is 0 at first composition, so nothing happens until a video has ended. The
        // target page is read after the 800 ms pause, from wherever the pager is by then.
        if (videoEndToken <= 0 || items.size <= 1) return@LaunchedEffect
        delay(800)
        pager.animateScrollToPage((pager.currentPage + 1) % items.size)
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CbTheme.spacing.pageHorizontal)
            .onGloballyPositioned { c ->
                val b = c.boundsInWindow()
                val vw = c.size.width.toFloat(); val vh = c.size.height.toFloat()
                val area = vw * vh
                // This is the fraction of the box still inside the window. For example, a 1000×562
                // px box with 300 px visible gives 300000/562000 ≈ 0.53, so it counts as visible.
                visible = area > 0f && (b.width * b.height) / area >= 0.5f
            },
    ) {
        HorizontalPager(
            state = pager,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(CbRadius.lg)),
            contentPadding = PaddingValues(0.dp),
            beyondViewportPageCount = 1,
            pageSpacing = 10.dp,
        ) { page ->
            val item = items[page]
            // 当前页才解码视频；同一时刻单路解码，避免大量解码器并发
            val isCurrent = pager.currentPage == page &&
                !pager.isScrollInProgress &&
                canScroll
            BannerSlide(
                item = item,
                active = isCurrent,
                onPlayingChanged = { playing -> if (pager.currentPage == page) videoPlaying = playing },
                onEnded = { videoPlaying = false; videoEndToken++ },
                onClick = { onClick(item) },
            )
        }
        if (items.size > 1) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 12.dp, bottom = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                items.indices.forEach { i ->
                    val active = i == pager.currentPage
                    // Each dot animates its own width, so the active dot grows from 5 dp to 14 dp
                    // and the previous one shrinks back.
                    val w by animateDpAsState(if (active) 14.dp else 5.dp, label = "dot")
                    Box(
                        modifier = Modifier
                            .height(5.dp)
                            .width(w)
                            .clip(RoundedCornerShape(50))
                            .background(
                                if (active) Color.White
                                else Color.White.copy(alpha = 0.45f),
                            ),
                    )
                }
            }
        }
    }
}

@Composable
private fun BannerSlide(
    item: AdItem,
    active: Boolean,
    onPlayingChanged: (Boolean) -> Unit,
    onEnded: () -> Unit,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .cbClickable(pressedScale = 0.985f, onClick = onClick),
    ) {
        // 背景：始终是整幅 cover（充满画布、无黑边）；视频只是叠在它上面
        PosterImage(url = item.cover, contentDescription = item.title, modifier = Modifier.fillMaxSize())
        // 视频层：仅当前页且可轮播时才起（见 BannerCarousel）。首帧出来前 alpha=0 透出下面的图，
        // 首帧后淡入盖住 cover。
        if (item.videoUrl?.trim().orEmpty().isNotEmpty()) {
            // The URL is trimmed here the same way as in the check above, so a URL made only of
            // whitespace never creates a player.
            BannerVideo(
                url = item.videoUrl?.trim().orEmpty(),
                active = active,
                onPlayingChanged = onPlayingChanged,
                onEnded = onEnded,
            )
        }
        // 底部渐变 + 标题
        Box(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .height(96.dp)
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xD9000000)))),
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 14.dp, end = 72.dp, bottom = 12.dp),
        ) {
            // 固定单行省略：无论标题长短都是同一高度，给副标题留位，条目统一。
            Text(
                text = item.title,
                style = MaterialTheme.typography.titleLarge,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Joins the non-blank advertiser and call-to-action with " · ". If both are blank or
            // null, the result is empty and only the title line is shown.
            val sub = listOfNotNull(
                item.advertiser?.takeIf { it.isNotBlank() },
                item.cta?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            if (sub.isNotEmpty()) {
                Text(
                    text = sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.75f),
                    maxLines = 1,
                )
            }
        }
        AdLabel(modifier = Modifier.align(Alignment.TopStart).padding(10.dp))
    }
}

/**
 * 静音视频层。active 且首帧就绪后才淡入（盖住下面的 cover）；非 active 完全不创建播放器。
 * 视频用 TextureView 上的 ExoPlayer；首帧前保持透明。
 */
@OptIn(UnstableApi::class)
@Composable
private fun BannerVideo(
    url: String,
    active: Boolean,
    onPlayingChanged: (Boolean) -> Unit,
    onEnded: () -> Unit,
) {
    // Returning early drops the remembered player from composition, which runs the onDispose
    // below. Becoming active again builds a new player, and firstFrameReady starts again at false.
    if (!active) return
    val context = LocalContext.current
    var firstFrameReady by remember(url) { mutableStateOf(false) }
    // The listener is registered once per player, so it reads the callbacks through these holders
    // to always call the latest lambdas.
    val onChanged by rememberUpdatedState(onPlayingChanged)
    val onEndedState by rememberUpdatedState(onEnded)

    // The player is built during composition and starts playing as soon as it is prepared. A new
    // url creates a new player, and DisposableEffect(player) releases the old one.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            volume = 0f
            repeatMode = Player.REPEAT_MODE_OFF
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
        }
    }
    // Holds the view created in the factory so that size-change callbacks can apply the crop to
    // it.
    var textureView by remember { mutableStateOf<TextureView?>(null) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            override fun onRenderedFirstFrame() { firstFrameReady = true }
            // Only true is passed on. Buffering stalls therefore keep the carousel paused, and
            // false comes only from the end, an error, or disposal.
            override fun onIsPlayingChanged(isPlaying: Boolean) { if (isPlaying) onChanged(true) }
            override fun onPlaybackStateChanged(playbackState: Int) {
                // With REPEAT_MODE_OFF the video reaches STATE_ENDED after one pass.
                if (playbackState == Player.STATE_ENDED) {
                    onChanged(false)
                    onEndedState()
                }
            }
            // An error hides the video layer so the cover shows again and resumes the timer. It
            // does not count as an end, so no advance is triggered early.
            override fun onPlayerError(error: PlaybackException) {
                firstFrameReady = false; onChanged(false)
            }
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                textureView?.let { applyCenterCrop(it, videoSize) }
            }
        }
        player.addListener(listener)
        // The listener is removed before release so that release sends no further callbacks. The
        // final false makes sure the carousel never stays paused after the video goes away.
        onDispose { player.removeListener(listener); player.release(); onChanged(false) }
    }
    // The layer stays fully transparent until the first frame is rendered, so the cover shows
    // through until then.
    val videoAlpha by animateFloatAsState(if (firstFrameReady) 1f else 0f, label = "videoAlpha")
    AndroidView(
        factory = { ctx ->
            TextureView(ctx).apply {
                textureView = this
                player.setVideoTextureView(this)
                // The layout size can arrive before or after the video size, so the crop is
                // applied on both events. Before any video size is known, player.videoSize is 0×0
                // and the guard in applyCenterCrop skips it.
                addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    applyCenterCrop(view as TextureView, player.videoSize)
                }
            }
        },
        modifier = Modifier.fillMaxSize().graphicsLayer { alpha = videoAlpha },
    )
}

/**
 * A TextureView stretches the video to fill the view, so this matrix rescales relative to that
 * stretch. For example, a 1600×900 view with 1080×1920 video gives scale = max(1.48, 0.47) = 1.48,
 * sx ≈ 1.0 and sy ≈ 3.16. The width fits and the top and bottom are cropped around the centre.
 */
private fun applyCenterCrop(view: TextureView, size: VideoSize) {
    val viewW = view.width.toFloat()
    val viewH = view.height.toFloat()
    // Skipping any zero dimension avoids dividing by zero before the layout and the video size are
    // both known.
    if (viewW <= 0f || viewH <= 0f || size.width <= 0 || size.height <= 0) return
    // Multiplying by the pixel aspect ratio gives the display width, so non-square pixels are not
    // distorted.
    val videoW = size.width * size.pixelWidthHeightRatio
    val videoH = size.height.toFloat()
    // 等价 ContentScale.Crop：按放大比例居中裁剪，禁止构造形变缩放
    val scale = maxOf(viewW / videoW, viewH / videoH)
    view.setTransform(
        Matrix().apply {
            setScale(videoW * scale / viewW, videoH * scale / viewH, viewW / 2f, viewH / 2f)
        },
    )
}
