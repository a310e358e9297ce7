package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MovieFilter
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/** 设备本地续播——未登录用户的本机播放记录。 */
@Composable
private fun GuestLocalContinue(list: List<HistoryCard>, actions: MineActions) {
    val tracker = rememberTracker()
    // The "guest" key gives this rail its own exposure registry, passed to every card below.
    val registry = rememberExposureRegistry("guest")
    RailHeader("继续观看", "本机观看记录", actions = null)
    Rail(list, key = { "lc${it.id}" }) { h ->
        val item = TrackItem(h.id, h.title, "mine", "continue")
        ContinueCard(
            item = h,
            onClick = {
                tracker.itemClick(item)
                actions.open(Routes.detailWithPlay(h.id, h.watch.episodeId))
            },
            modifier = Modifier.trackItemExposure(tracker, registry, item),
        )
    }
    // 登录引导条：点击整行进入登录
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = actions.login)
            .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the hint all leftover width, so a long hint wraps and the "登录" label
        // stays at the row's end.
        Text(
            "登录后同步观看记录，换设备也能接着看",
            Modifier.weight(1f),
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodySmall,
        )
        Text("登录", color = CbTheme.colors.primary, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * 新用户空状态：主色渐变图标 + 卡片 + 去首页的按钮。
 */
@Composable
private fun FreshUserCard(onGoHome: () -> Unit) {
    val c = CbTheme.colors
    // Outer padding comes before clip and background, so it sits outside the card; the 24.dp after
    // background is inner spacing.
    Column(
        Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.xl))
            .background(c.card)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 图标容器——主色半透明径向渐变光晕
        Box(
            Modifier.size(64.dp)
                .clip(CircleShape)
                .background(Brush.radialGradient(listOf(c.primary.copy(alpha = 0.3f), Color.Transparent))),
            contentAlignment = Alignment.Center,
        ) {
            // The null contentDescription marks the icon as decorative for accessibility services.
            Icon(
                Icons.Outlined.MovieFilter, null, Modifier.size(32.dp), tint = c.primary,
            )
        }
        Spacer(Modifier.height(10.dp))
        Text("还没有观影足迹", color = c.foreground, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
        // Centering the Column only centers the text box; multi-line text still needs
        // TextAlign.Center.
        Text(
            "看过、追过、点过赞的剧都会出现在这里",
            color = c.foregroundSoft,
            style = MaterialTheme.typography.bodySmall,
            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        CbPrimaryButton("去首页逛逛", onGoHome)
    }
}
