/*
 * Draws the Compose overlays that sit on top of the video player: the preroll ad, the danmaku
 * report dialog, the playback-failure screen, the outro next-episode countdown, playback tips and
 * the speed-boost pill. The caller passes in all the state, such as the ad countdown, the failure
 * flag, the seconds left and the tips. Every user action goes back out through PlayerActions
 * callbacks. The one piece of timing handled here is in PlayerTips, which reports a tip as shown
 * after it has been visible for three seconds.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.delay
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.feature.detail.AdUi
import tv.weltavia.app.feature.detail.DetailUiState
import tv.weltavia.app.feature.detail.PlayAd
import tv.weltavia.app.feature.detail.logic.formatTime

/** 片头广告覆盖层：铺满、可点击、跳过/关闭按钮。 */
@Composable
fun PrerollAd(ad: AdUi, actions: PlayerActions, compact: Boolean) {
    // first() throws if ad.items is empty, so the caller must pass at least one item. Only that
    // first item is shown, which is why every ad click reports index 0.
    val playAd: PlayAd = ad.items.first()
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // ContentScale.Fit keeps the whole image visible and letterboxes it on the black
        // background. Tapping the image fires the same onAdClick(0) as the call-to-action button.
        PosterImage(playAd.image, playAd.name, Modifier.fillMaxSize().clickable { actions.onAdClick(0) }, ContentScale.Fit)
        Text(
            "广告",
            Modifier.align(Alignment.BottomStart).padding(12.dp).clip(RoundedCornerShape(4.dp))
                .background(Color.Black.copy(alpha = 0.5f)).padding(horizontal = 6.dp, vertical = 2.dp),
            color = Color.White, style = MaterialTheme.typography.labelSmall,
        )
        // The call-to-action button appears only when the ad has a non-empty link. When cta is
        // null, the button falls back to the default label.
        if (playAd.link.isNotEmpty()) {
            Text(
                playAd.cta ?: "了解详情",
                Modifier.align(Alignment.BottomEnd).padding(12.dp).height(36.dp).clip(RoundedCornerShape(18.dp))
                    .background(CbTheme.colors.primary).clickable { actions.onAdClick(0) }.padding(horizontal = 16.dp, vertical = 8.dp),
                color = CbTheme.colors.onPrimary, style = MaterialTheme.typography.labelLarge,
            )
        }
        // In compact mode the top padding is 20dp instead of 10dp. The whole pill calls onSkipAd
        // in both states, so the handler decides whether a skip is allowed.
        Row(
            Modifier.align(Alignment.TopEnd).padding(top = if (compact) 20.dp else 10.dp, end = 12.dp)
                .height(32.dp).clip(RoundedCornerShape(16.dp)).background(Color.Black.copy(alpha = 0.6f))
                .clickable { actions.onSkipAd() }.padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For example, countdown = 5 shows "5s | 跳过". Once waitingClose is true, the countdown
            // is hidden and the pill shows the close label instead.
            Text(
                if (ad.waitingClose) "关闭广告" else "${ad.countdown}s | 跳过",
                color = Color.White, style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** 弹幕举报确认框：显示弹幕时间与内容 + 确定/取消。 */
@Composable
fun DanmakuReportDialog(item: DanmakuItem, onDismiss: () -> Unit, onReport: () -> Unit) {
    // The card colour is read once from the theme and used as the dialog's container colour.
    val card = CbTheme.colors.card
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onReport) { Text("确定") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text("举报弹幕") },
        text = {
            androidx.compose.material3.Text(
                "${formatTime(item.pos.toLong())} · ${item.content}",
                color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodyMedium,
            )
        },
        containerColor = card,
    )
}

/** 播放失败终态：下架只提示；否则提示并给「重试」。 */
@Composable
fun DeadOverlay(unavailable: Boolean, actions: PlayerActions) {
    Column(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.8f)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // unavailable means the title has been removed, so that case gets its own message and no
        // way to recover.
        Text(
            if (unavailable) "该影片不存在或已下架" else "该资源暂时无法播放",
            color = Color.White, style = MaterialTheme.typography.bodyMedium,
        )
        // The retry button and its spacer are added only for a temporary failure. Tapping it calls
        // onRetry.
        if (!unavailable) {
            Spacer(Modifier.height(12.dp))
            Text(
                "重试",
                Modifier.height(36.dp).clip(RoundedCornerShape(18.dp)).background(CbTheme.colors.primary)
                    .clickable { actions.onRetry() }.padding(horizontal = 20.dp, vertical = 8.dp),
                color = CbTheme.colors.onPrimary, style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/** 片尾自动下一集倒计时：立即播放 / 取消。 */
@Composable
fun OutroCountdown(seconds: Int, actions: PlayerActions, modifier: Modifier = Modifier) {
    // The caller's modifier sets the position. Only start padding is added because the TextButtons
    // carry their own internal padding on the right.
    Row(
        modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.7f)).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // seconds is displayed as passed in. The caller is responsible for ticking it down and for
        // deciding when the row shows.
        Text("${seconds}s 后播放下一集", color = Color.White, style = MaterialTheme.typography.labelMedium)
        TextButton(onClick = actions::onPlayNextNow) { Text("立即播放", color = CbTheme.colors.primary) }
        TextButton(onClick = actions::onCancelOutro) { Text("取消", color = Color.White) }
    }
}

/** 播放提示：续播提示（可从头播放）与一次性提示文案（展示 3 秒后回报 onTipShown）。 */
@Composable
fun PlayerTips(ui: DetailUiState, actions: PlayerActions, modifier: Modifier = Modifier) {
    val tip = ui.playerTip
    // The effect is keyed on tip. A new tip cancels any running delay and starts a fresh 3-second
    // wait, so onTipShown fires only for the tip still showing. If tip becomes null the wait is
    // cancelled. The same string set twice in a row does not restart the wait, because the key is
    // unchanged.
    LaunchedEffect(tip) {
        if (tip != null) {
            delay(3000)
            actions.onTipShown()
        }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The resume hint has no timer here and stays until the state clears resumeHint. When both
        // are present it sits above the tip, 6dp apart.
        ui.resumeHint?.let { hint ->
            Row(
                Modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.7f)).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("已为你从 ${formatTime(hint.positionSec.toLong())} 继续播放", color = Color.White, style = MaterialTheme.typography.labelMedium)
                TextButton(onClick = actions::onRestartFromBeginning) { Text("从头播放", color = CbTheme.colors.primary) }
            }
        }
        if (tip != null) {
            Text(
                tip,
                Modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black.copy(alpha = 0.7f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                color = Color.White, style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/** 长按倍速中的提示胶囊。 */
@Composable
fun SpeedBoostPill(modifier: Modifier = Modifier) {
    // The pill has no state of its own. The caller decides when it shows, for example while a long
    // press is held.
    Row(
        modifier.clip(RoundedCornerShape(16.dp)).background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.FastForward, contentDescription = null, tint = Color.White, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        // The label always reads 2x, whatever speed is actually in effect.
        Text("2x 快进中", color = Color.White, style = MaterialTheme.typography.labelMedium)
    }
}
