/*
 * Builds sections of the mine screen in Compose from a MineUiState and sends user intents to
 * MineActions callbacks instead of navigating directly. StatsCard shows three counters and up to
 * four genre chips, and it hides real values when the user is logged out. GuestLocalContinue shows
 * a rail of this device's continue-watching cards, with click and exposure tracking, followed by a
 * row that leads to login. FreshUserCard is an empty state with a button back to home. MenuGroups
 * builds two grouped menus, and some of its rows go through a login gate.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.MovieFilter
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.CbGroupCard
import tv.weltavia.app.core.designsystem.component.CbListRow
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.component.CbRowDivider
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/**
 * Shows favorite, history and like counts in three equal-width columns, with a genre row
 * underneath that appears only for logged-in users who have at least one non-blank genre.
 */
@Composable
internal fun StatsCard(state: MineUiState, modifier: Modifier = Modifier) {
    val colors = CbTheme.colors
    // The safe call makes counts null when stats has not arrived, so each Stat below receives null
    // rather than reading a missing field.
    val counts = state.stats?.counts
    val loggedIn = state.profile.loggedIn
    Column(
        modifier = modifier
            .padding(horizontal = CbTheme.spacing.pageHorizontal)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.xl))
            .background(colors.card)
            .border(1.dp, colors.secondary.copy(alpha = 0.6f), RoundedCornerShape(CbRadius.xl))
            .padding(vertical = 16.dp),
    ) {
        // Big numbers row
        Row(modifier = Modifier.fillMaxWidth()) {
            // Stat receives a number only when the user is logged in and counts exist. For
            // example, loggedIn with favorite = 12 passes 12, while logged out passes null even if
            // counts are present.
            Stat("追剧", if (loggedIn && counts != null) counts.favorite else null, Modifier.weight(1f))
            Stat("看过", if (loggedIn && counts != null) counts.history else null, Modifier.weight(1f))
            Stat("点赞", if (loggedIn && counts != null) counts.love else null, Modifier.weight(1f))
        }

        // Up to 4 genres with non-blank names; the row is omitted when none remain.
        val genres = (state.stats?.topGenres ?: emptyList())
            .filter { it.name.isNotBlank() }
            .take(4)
        // The genre list is computed even when logged out, but the row is drawn only when logged
        // in. For example, topGenres ["", "Drama", " ", "Comedy", "A", "B"] filters to Drama,
        // Comedy, A, B and shows all four.
        if (loggedIn && genres.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("偏爱", style = MaterialTheme.typography.labelMedium, color = colors.foregroundSoft)
                // RoundedCornerShape(50) is a percentage, so each chip gets fully rounded ends
                // whatever its text width.
                for (g in genres) {
                    Text(
                        text = g.name,
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.primary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.primary.copy(alpha = 0.12f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    )
                }
            }
        }
    }
}

/** 设备本地续播——未登录用户的本机播放记录。 */
@Composable
internal fun GuestLocalContinue(list: List<HistoryCard>, actions: MineActions) {
    // The tracker and the exposure registry are remembered across recompositions, and the registry
    // is keyed "guest" so exposures here are grouped under that name.
    val tracker = rememberTracker()
    val registry = rememberExposureRegistry("guest")
    RailHeader("继续观看", "本机观看记录", onClick = null)
    // Each card's key is "lc" plus the history id, so cards keep their identity when the list
    // reorders.
    Rail(list, key = { "lc${it.id}" }) { h ->
        val item = TrackItem(h.id, h.title, "mine", "continue")
        // Clicking records the click before navigating, then opens the detail route with playback
        // set to the episode stored in the card's watch info.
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
        // weight(1f) lets the hint take all remaining width and wrap, which pushes the login label
        // to the end of the row. The clickable comes before padding, so the padded area also
        // responds to taps.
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
internal fun FreshUserCard(onGoHome: () -> Unit) {
    val c = CbTheme.colors
    // The outer padding sits outside the clip and background, which gives the card a margin. The
    // final 24.dp padding sits inside the card surface.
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
            // The null content description marks the icon as decorative, because the title text
            // below carries the meaning.
            Icon(
                Icons.Outlined.MovieFilter, null, Modifier.size(32.dp), tint = c.primary,
            )
        }
        Spacer(Modifier.height(10.dp))
        Text("还没有观影足迹", color = c.foreground, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(4.dp))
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

/**
 * Renders two CbGroupCards. The first holds notification, feedback and request rows. The second
 * holds account rows, and which rows appear depends on login state and a non-blank service link.
 */
@Composable
internal fun MenuGroups(state: MineUiState, actions: MineActions) {
    val c = CbTheme.colors
    val loggedIn = state.profile.loggedIn
    // gate is a curried builder: gate(route) returns a click handler. When loggedIn is false,
    // tapping notifications calls actions.login() instead of actions.open("notifications"). Keying
    // remember on loggedIn rebuilds the builder when login state changes, so handlers never use a
    // stale state.
    val gate: (String) -> () -> Unit = remember(actions, loggedIn) {
        { route -> { if (loggedIn) actions.open(route) else actions.login() } } // 未登录统一转登录
    }

    Spacer(Modifier.height(16.dp))
    CbGroupCard {
        CbListRow(
            title = "消息通知",
            icon = Icons.Outlined.Notifications,
            badgeCount = state.unread,
            onClick = gate("notifications"),
        )
        CbRowDivider()
        CbListRow(
            title = "我的反馈",
            subtitle = "求片、反馈的处理进度与客服回复",
            icon = Icons.AutoMirrored.Outlined.Message,
            badgeCount = state.feedbackUnread,
            onClick = gate("feedback/mine"),
        )
        CbRowDivider()
        // The request and feedback rows call actions.open directly, without gate, so they open
        // whether or not the user is logged in.
        CbListRow(
            title = "求片",
            icon = Icons.Outlined.Videocam,
            iconTint = c.brandHot,
            subtitle = "想看的剧没找到？告诉我们",
            onClick = { actions.open(Routes.feedback("request")) },
        )
        CbRowDivider()
        CbListRow(
            title = "意见反馈",
            icon = Icons.Outlined.Feedback,
            onClick = { actions.open(Routes.feedback("feedback")) },
        )
        // The divider is inside the condition, so a blank serviceLink leaves no trailing divider
        // after the feedback row.
        if (state.serviceLink.isNotBlank()) {
            CbRowDivider()
            CbListRow(
                title = "在线客服",
                icon = Icons.Outlined.SupportAgent,
                onClick = { actions.openLink(state.serviceLink) },
            )
        }
    }

    Spacer(Modifier.height(12.dp))
    CbGroupCard {
        // The credential row and the divider after it appear together, which keeps settings
        // separated only when a row sits above it.
        if (loggedIn) {
            CbListRow(
                title = "账号凭证",
                subtitle = "换设备时扫码即可登录",
                icon = Icons.Outlined.QrCode2,
                onClick = actions.credential,
            )
            CbRowDivider()
        }
        CbListRow(
            title = "设置",
            icon = Icons.Outlined.Settings,
            iconTint = c.foregroundSoft,
            onClick = { actions.open("settings") },
        )
        // The logout row and its leading divider appear together, so settings is the last row when
        // logged out.
        if (loggedIn) {
            CbRowDivider()
            // 登出进行中时标题改为进行中提示
            CbListRow(
                title = if (state.loggingOut) "正在退出…" else "退出登录",
                icon = Icons.AutoMirrored.Outlined.Logout,
                iconTint = c.destructive,
                showChevron = false,
                titleColor = c.destructive,
                onClick = actions.logout,
            )
        }
    }
}
