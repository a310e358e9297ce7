/*
 * Shows operational overlays (full-screen splash ads, notice dialogs and update dialogs) one at a
 * time, from the head of a queue held by the view model's coordinator. Each overlay's callbacks
 * record ad events, store a notice mute or open links, and then call the coordinator's dismiss for
 * that overlay. When the queue changes, the host recomposes and shows its new head. The splash
 * counts down on its own coroutine, and the notice dialog keeps its page and mute choice in local
 * state until it closes.
 */
package tv.weltavia.app.feature.settings.ops

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import tv.weltavia.app.core.data.ops.SplashAd
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.component.RemoteHtmlText
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.feature.settings.update.UpdateDialog

/** 开屏广告默认倒计时秒数 */
const val SPLASH_SECONDS = 5
/**
 * Draws nothing while the queue is empty and at most one overlay while it is not, so later
 * overlays wait until earlier ones are dismissed.
 */
@Composable
fun OpsOverlayHost(model: OpsOverlayViewModel = hiltViewModel()) {
    // Collecting with lifecycle awareness stops reading the queue while the screen is below
    // STARTED, and resumes with the latest value.
    val queue by model.coordinator.queue.collectAsStateWithLifecycle()
    val overlay = queue.firstOrNull() ?: return
    when (overlay) {
        is OpsOverlay.Splash -> {
            // The navigator is read inside the branch, so only the branches that open links read
            // it.
            val navigator = LocalAppNavigator.current
            SplashAdOverlay(
                ad = overlay.ad,
                onShown = { model.trackAd("adImpression", overlay.ad) },
                onClick = {
                    model.trackAd("adClick", overlay.ad)
                    model.coordinator.dismiss(overlay)
                    if (!overlay.ad.link.isNullOrBlank()) navigator.openLink(overlay.ad.link)
                },
                onSkip = {
                    model.trackAd("adClose", overlay.ad, "skip")
                    model.coordinator.dismiss(overlay)
                },
                onFinish = { model.coordinator.dismiss(overlay) },
            )
        }

        is OpsOverlay.Notice -> {
            // Muting uses the overlay's signature rather than the notice texts, so the mute is
            // tied to the identity the coordinator gave this set of notices.
            val navigator = LocalAppNavigator.current
            NoticeDialog(
                notices = overlay.notices,
                onLink = { navigator.openLink(it) },
                onClose = { mute ->
                    if (mute) model.muteNotice(overlay.signature)
                    model.coordinator.dismiss(overlay)
                },
            )
        }

        is OpsOverlay.Update -> {
            // The update branch passes the view model's update manager through, and the force flag
            // goes straight to UpdateDialog.
            UpdateDialog(
                info = overlay.info,
                force = overlay.force,
                manager = model.updates,
                onDismiss = { model.coordinator.dismiss(overlay) },
            )
        }
    }
}

/** 全屏开屏广告：右上角“跳过 N”倒计时；
 *  整屏可点击跳转，计时结束或点跳过收起。 */
@Composable
fun SplashAdOverlay(
    ad: SplashAd,
    onShown: () -> Unit,
    onClick: () -> Unit,
    onSkip: () -> Unit,
    onFinish: () -> Unit,
    seconds: Int = SPLASH_SECONDS,
) {
    // Keyed on ad, so a different ad starts again from the full count instead of carrying over the
    // remaining seconds.
    var left by remember(ad) { mutableIntStateOf(seconds) }
    // Also keyed on ad, so the impression callback and the countdown run once per ad shown.
    // Leaving composition cancels the coroutine at its delay, so onFinish is not called after a
    // skip or click.
    LaunchedEffect(ad) {
        onShown()
        // With the default of 5, the label reads 5, 4, 3, 2, 1, and onFinish runs about five
        // seconds after onShown. With seconds at 0 or below, onFinish runs at once.
        while (left > 0) {
            delay(1_000)
            left -= 1
        }
        onFinish()
    }
    // 开屏广告禁止返回键关闭，须点击“跳过”或等待倒计时结束收起。
    BackHandler(enabled = true, onBack = {})
    // Together with indication = null, this makes the whole screen clickable without a ripple over
    // the ad image.
    val interaction = remember { MutableInteractionSource() }
    Box(
        Modifier
            .fillMaxSize()
            .background(CbTheme.colors.background)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
    ) {
        // A blank ad name falls back to a fixed accessibility label. Crop fills the screen at the
        // cost of trimming the image's edges.
        AsyncImage(
            model = ad.image,
            contentDescription = ad.name.ifBlank { "广告" },
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
        // 顶部遮罩 + 跳过按钮
        Box(
            Modifier
                .fillMaxWidth()
                .height(120.dp)
                .background(Brush.verticalGradient(listOf(Color(0x80000000), Color.Transparent))),
        )
        // The skip label has its own clickable, so a tap on it is consumed here and does not also
        // trigger the full-screen onClick. The first padding is the outer margin, and the padding
        // after heightIn is the pill's inner spacing.
        Text(
            text = "跳过 $left",
            color = Color.White,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(12.dp)
                .clip(RoundedCornerShape(50))
                .background(Color.Black.copy(alpha = 0.45f))
                .clickable(onClick = onSkip)
                .heightIn(min = 36.dp)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        )
        // 左下"广告"角标
        Text(
            text = "广告",
            color = Color.White.copy(alpha = 0.85f),
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .navigationBarsPadding()
                .padding(16.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.35f))
                .padding(horizontal = 6.dp, vertical = 2.dp),
        )
        // This hint is only visual, because taps anywhere go to onClick. It shows under the same
        // condition the host uses before opening the link.
        if (!ad.link.isNullOrBlank()) {
            Text(
                text = "点击查看详情 ›",
                color = Color.White,
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(bottom = 48.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Color.Black.copy(alpha = 0.5f))
                    .padding(horizontal = 24.dp, vertical = 12.dp),
            )
        }
    }
}

/** 公告弹窗：渐变标题栏带📢 + HTML 正文 + 多页翻页 + 7 天不再提示。 */
@Composable
fun NoticeDialog(
    notices: List<String>,
    onLink: (String) -> Unit,
    onClose: (mute: Boolean) -> Unit,
) {
    // Page and mute live only while the dialog is composed. Closing reports mute through onClose,
    // and neither value is saved here.
    var page by remember { mutableIntStateOf(0) }
    var mute by remember { mutableStateOf(false) }
    val c = CbTheme.colors
    // Back presses and taps outside the dialog close it with the current checkbox state, the same
    // as the final button. Turning off the platform default width lets the 28dp side padding set
    // the width.
    Dialog(onDismissRequest = { onClose(mute) }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            Modifier
                .padding(horizontal = 28.dp)
                .fillMaxWidth()
                .clip(androidx.compose.foundation.shape.RoundedCornerShape(CbRadius.xl))
                .background(c.card),
        ) {
            // 渐变标题栏
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(Brush.horizontalGradient(listOf(c.brandSignature, c.secondary)))
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.16f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Outlined.Campaign, null, tint = Color.White, modifier = Modifier.size(20.dp))
                }
                Spacer(Modifier.width(12.dp))
                Text("公告", color = Color.White, style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                // The counter is one-based. With three notices it reads 1/3 on the first page and
                // 3/3 on the last.
                if (notices.size > 1) {
                    Text(
                        "${page + 1}/${notices.size}",
                        color = Color.White.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
            }
            Box(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 120.dp, max = 360.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
            ) {
                // Indexes notices[page] directly, so the list must hold at least one entry. Links
                // inside the HTML go to onLink rather than closing the dialog.
                RemoteHtmlText(html = notices[page], onLinkClick = onLink)
            }
            if (notices.size > 1) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The enabled flag and the guard inside the lambda both stop page from going
                    // below 0. The tint mirrors the same condition.
                    IconButton(onClick = { if (page > 0) page -= 1 }, enabled = page > 0) {
                        Icon(
                            Icons.Outlined.ChevronLeft, null,
                            tint = if (page > 0) c.primary else c.border,
                        )
                    }
                    // 页码圆点
                    notices.indices.forEach { i ->
                        Box(
                            Modifier
                                .padding(3.dp)
                                .size(if (i == page) 8.dp else 6.dp)
                                .clip(CircleShape)
                                .background(if (i == page) c.primary else c.border),
                        )
                    }
                    // Mirrors the left arrow at the other end: page never goes past lastIndex.
                    IconButton(onClick = { if (page < notices.lastIndex) page += 1 }, enabled = page < notices.lastIndex) {
                        Icon(
                            Icons.Outlined.ChevronRight, null,
                            tint = if (page < notices.lastIndex) c.primary else c.border,
                        )
                    }
                }
            }
            // Both the whole row and the checkbox itself write the same mute state, so tapping the
            // text also toggles the box.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { mute = !mute }
                    .padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Checkbox(
                    checked = mute,
                    onCheckedChange = { mute = it },
                    colors = CheckboxDefaults.colors(
                        checkedColor = c.primary,
                        uncheckedColor = c.border,
                        checkmarkColor = c.onPrimary,
                    ),
                )
                Text(
                    "7 天内不再提示",
                    color = c.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Before the last page the button only turns the page. On the last page, or when there
            // is a single notice, it closes. With three notices it reads "下一条" on pages 0 and 1
            // and "我知道了" on page 2.
            CbPrimaryButton(
                text = if (notices.size > 1 && page < notices.lastIndex) "下一条" else "我知道了",
                onClick = {
                    if (notices.size > 1 && page < notices.lastIndex) page += 1 else onClose(mute)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 20.dp),
            )
        }
    }
}
