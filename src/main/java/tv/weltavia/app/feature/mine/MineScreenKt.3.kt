package tv.weltavia.app.feature.mine

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.CbGroupCard
import tv.weltavia.app.core.designsystem.component.CbListRow
import tv.weltavia.app.core.designsystem.component.CbRowDivider
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.Routes

/**
 * Builds the two menu cards; rows that need an account are either hidden or sent to login when
 * signed out.
 */
@Composable
private fun MenuGroups(state: MineUiState, actions: MineActions) {
    val c = CbTheme.colors
    val loggedIn = state.profile.loggedIn
    // Keyed on loggedIn so a login-state change rebuilds every gated click handler; otherwise rows
    // would keep the old state.
    val gate: (String) -> () -> Unit = remember(actions, loggedIn) {
        { route -> { if (loggedIn) actions.open(route) else actions.login() } } // 未登录统一转登录
    }

    Spacer(Modifier.height(16.dp))
    CbGroupCard {
        CbListRow(
            title = "消息通知",
            leadingIcon = Icons.Outlined.Notifications,
            badgeCount = state.unread,
            onClick = gate("notifications"),
        )
        CbRowDivider()
        CbListRow(
            title = "我的反馈",
            subtitle = "求片、反馈的处理进度与客服回复",
            leadingIcon = Icons.AutoMirrored.Outlined.Message,
            badgeCount = state.feedbackUnread,
            onClick = gate("feedback/mine"),
        )
        CbRowDivider()
        // Request and feedback rows skip gate, so they open without an account.
        CbListRow(
            title = "求片",
            leadingIcon = Icons.Outlined.Videocam,
            accent = c.brandHot,
            subtitle = "想看的剧没找到？告诉我们",
            onClick = { actions.open(Routes.feedback("request")) },
        )
        CbRowDivider()
        CbListRow(
            title = "意见反馈",
            leadingIcon = Icons.Outlined.Feedback,
            onClick = { actions.open(Routes.feedback("feedback")) },
        )
        // The divider sits inside the check so a blank link leaves no trailing divider.
        if (state.serviceLink.isNotBlank()) {
            CbRowDivider()
            CbListRow(
                title = "在线客服",
                leadingIcon = Icons.Outlined.SupportAgent,
                onClick = { actions.openLink(state.serviceLink) },
            )
        }
    }

    Spacer(Modifier.height(12.dp))
    CbGroupCard {
        // Each divider is placed so no card starts or ends with one: here it follows the
        // credential row, so when signed out Settings comes first with none above it.
        if (loggedIn) {
            CbListRow(
                title = "账号凭证",
                subtitle = "换设备时扫码即可登录",
                leadingIcon = Icons.Outlined.QrCode2,
                onClick = actions.credential,
            )
            CbRowDivider()
        }
        CbListRow(
            title = "设置",
            leadingIcon = Icons.Outlined.Settings,
            accent = c.foregroundSoft,
            onClick = { actions.open("settings") },
        )
        // The logout row and its divider appear only when signed in.
        if (loggedIn) {
            CbRowDivider()
            // 登出进行中时标题改为进行中提示
            CbListRow(
                title = if (state.loggingOut) "正在退出…" else "退出登录",
                leadingIcon = Icons.AutoMirrored.Outlined.Logout,
                accent = c.destructive,
                showChevron = false,
                titleColor = c.destructive,
                onClick = actions.logout,
            )
        }
    }
}
