/*
 * Renders the profile ("mine") tab as a Scaffold holding one lazy list: a gradient header, a menu
 * card, a membership or ban banner, a settings card, a logout button and a closing notice. Every
 * value shown comes from MineUiState, and every tap or toggle goes out through MineActions, either
 * as a route string passed to open or through the login, logout and reminder callbacks. The
 * loggedIn flag drives most branches. It decides whether the banner and logout items exist,
 * whether the header shows the profile or a login prompt, and where the notification button leads.
 * No state is kept here, so the screen changes only when the caller supplies a new MineUiState.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

@Composable
fun MineScreen(state: MineUiState, actions: MineActions) {
    val colors = CbTheme.colors

    // Only the top and bottom of the Scaffold's inner padding become list content padding. The
    // bottom also gets 24dp extra, which leaves space after the last item. Horizontal insets are
    // not applied.
    Scaffold(containerColor = colors.background) { innerPadding ->
        LazyColumn(
            contentPadding = PaddingValues(
                top = innerPadding.calculateTopPadding(),
                bottom = innerPadding.calculateBottomPadding() + 24.dp,
            ),
            modifier = Modifier.fillMaxSize(),
        ) {
            // The header is an ordinary list item, so it scrolls away with the content rather than
            // staying pinned.
            item { MineHeader(state, actions) }

            item {
                Spacer(Modifier.height(16.dp))
                // The reminder row gets a trailing Switch. Its checked value is read from
                // state.favoriteUpdateReminder, and a toggle only reports the new Boolean to
                // toggleFavoriteUpdateReminder. The switch therefore moves only after the caller
                // updates that field in the state.
                MenuCard(
                    listOf(
                        MenuRow(Icons.Filled.History, "观看记录", "play_history"),
                        MenuRow(Icons.Outlined.Download, "我的下载", "downloads"),
                        MenuRow(
                            icon = Icons.Filled.Update,
                            title = "追剧更新提醒",
                            routeTo = "favorites_updated",
                            trailing = {
                                Switch(
                                    checked = state.favoriteUpdateReminder,
                                    onCheckedChange = { actions.toggleFavoriteUpdateReminder(it) },
                                    colors = SwitchDefaults.colors(
                                        checkedTrackColor = colors.primary,
                                        checkedThumbColor = colors.onPrimary,
                                    ),
                                )
                            },
                        ),
                    ),
                    actions = actions,
                )
                Spacer(Modifier.height(12.dp))
            }

            // This item exists only for logged-in users. Logged-out users get neither a banner nor
            // its trailing 12dp spacer.
            if (state.profile.loggedIn) {
                item {
                    val profile = state.profile
                    // The branch order decides the outcome: a profile that is both VIP and banned
                    // gets the VIP banner, because isVip is checked first. An empty expireDate
                    // shows "会员有效期至 -" instead of a blank date. An empty banReason falls back to
                    // telling the user to contact support.
                    val banner = when {
                        profile.isVip-> VipBanner(
                            isVip = true,
                            title = "尊贵VIP",
                            subtitle = if (profile.expireDate.isEmpty()) "会员有效期至 -" else "会员有效期至 ${profile.expireDate}",
                            accent = colors.brandSignature,
                        )
                        profile.isBanned -> VipBanner(
                            isVip = false,
                            title = "账号已被封禁",
                            subtitle =
                                if (profile.banReason.isNotEmpty()) "封禁原因：${profile.banReason}" else "请联系客服处理",
                            accent = colors.primary,
                        )
                        else -> null
                    }
                    // When the profile is neither VIP nor banned, banner is null and only the
                    // spacer is emitted. Either banner variant opens the "membership" route on
                    // tap, including the ban notice.
                    if (banner != null) VipBanner(
                        isVip = banner.isVip,
                        title = banner.title,
                        subtitle = banner.subtitle,
                        accent = banner.accent,
                        onClick = { actions.open("membership") },
                    )
                    Spacer(Modifier.height(12.dp))
                }
            }

            item {
                // The three configurable rows pass a fourth argument, and their third argument
                // shows the current setting. An empty state string is replaced by "未设置", so a
                // playerApi of "" displays "未设置" while a non-empty value is shown as it is.
                MenuCard(
                    listOf(
                        MenuRow(Icons.Outlined.Info, "关于 / 版本", "about"),
                        MenuRow(Icons.Filled.SmartDisplay, "直播播放器", "settings/live-player"),
                        MenuRow(
                            Icons.Filled.Dns,
                            "播放服务接口",
                            state.playerApi.ifEmpty { "未设置" },
                            "settings/player-api",
                        ),
                        MenuRow(
                            Icons.Filled.VerifiedUser,
                            "守护路线 1/2",
                            state.guardLine.ifEmpty { "未设置" },
                            "settings/guard",
                        ),
                        MenuRow(
                            Icons.Filled.Key,
                            "Matrix Key / UuKey1",
                            state.uukey1.ifEmpty { "未设置" },
                            "settings/uukey1",
                        ),
                        MenuRow(Icons.Outlined.HelpOutline, "使用帮助", "help"),
                        MenuRow(Icons.Outlined.Description, "用户协议 / 隐私政策", "agreement"),
                    ),
                    actions = actions,
                )
                Spacer(Modifier.height(12.dp))
            }

            // The logout button appears only when logged in. actions.logout is passed directly as
            // onClick, so it must be a no-argument callback. RoundedCornerShape(50) is a
            // percentage, which gives the button fully rounded ends.
            if (state.profile.loggedIn) {
                item {
                    Button(
                        onClick = actions.logout,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth(),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(containerColor = colors.primary),
                    ) { Text("退出登录") }
                }
            }

            // The third-party notice is always the last item, whatever the login state.
            item {
                Text(
                    text = "⚠️ 本应用为第三方播放器工具，内容来源于第三方平台自行管理，本应用不上传任何视频数据。",
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .fillMaxWidth(),
                )
            }
        }
    }
}

// Gradient header with the notification and settings buttons and the profile row.
@Composable
private fun MineHeader(state: MineUiState, actions: MineActions) {
    val colors = CbTheme.colors
    // profile is the same object as state.profile, which the badge code below reads directly.
    val profile = state.profile

    // The gradient runs from the brand color, through the same color at 55% alpha, to the page
    // background. This makes the header's lower edge match the list background below it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(
                        colors.brandSignature,
                        colors.brandSignature.copy(alpha = 0.55f),
                        colors.background,
                    ),
                ),
            ),
    ) {
        // Decorative glow circle.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .offset(x = 60.dp, y = (-40).dp)
                .size(220.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(colors.primary.copy(alpha = 0.35f), Color.Transparent),
                    ),
                ),
        )

        // statusBarsPadding pushes the button row below the status bar inset. The 44dp bottom
        // padding leaves gradient space under the profile row.
        Column(modifier = Modifier.statusBarsPadding().padding(bottom = 44.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 0.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // For a logged-out user, tapping the bell calls login instead of opening the
                // notifications route.
                IconButton(
                    onClick = { if (profile.loggedIn) actions.open("notifications") else actions.login() },
                    modifier = Modifier.size(48.dp),
                ) {
                    // The badge total always includes unreadNotificationCount, but adds
                    // unreadMessageCount only when logged in. For example, 3 notifications plus
                    // 120 messages gives 123, which shows "99+". A logged-out user with 3
                    // notifications shows "3", and a total of 0 shows no badge at all.
                    BadgedBox(
                        badge = {
                            val total = state.unreadNotificationCount +
                                (if (state.profile.loggedIn) state.unreadMessageCount else 0)
                            if (total > 0) {
                                Badge(containerColor = colors.brandHot) {
                                    Text(if (total > 99) "99+" else "$total")
                                }
                            }
                        },
                    ) { Icon(Icons.Outlined.Notifications, "通知", tint = Color.White) }
                }
                // Settings opens the same way whether or not the user is logged in.
                IconButton(
                    onClick = { actions.open("settings") },
                    modifier = Modifier.size(48.dp),
                ) { Icon(Icons.Outlined.Settings, "设置", tint = Color.White.copy(alpha = 0.85f)) }
            }

            // The whole profile row is clickable only when logged out, and then it calls login.
            // Because clickable is applied before padding, the padded area is part of the touch
            // target. Logged-in users get a row with no click handling.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .let { if (!profile.loggedIn) it.clickable(onClick = actions.login) else it }
                    .padding(horizontal = 20.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The avatar name prefers nickname, then loginName, and is empty when logged out.
                // Unlike the title text below, it has no "剧友" fallback, so a logged-in user with
                // both fields empty passes an empty name here.
                Avatar(
                    url = profile.avatar,
                    name = if (profile.loggedIn) (profile.nickname.ifEmpty { profile.loginName }) else "",
                    size = 68.dp,
                )
                Spacer(Modifier.width(16.dp))
                // weight(1f) gives this column all the width the avatar and spacer leave. For
                // logged-out users that keeps the "去登录" pill at the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    if (profile.loggedIn) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The display name falls back from nickname to loginName to "剧友". The
                            // weighted Text stays on one line and ends in an ellipsis, so a long
                            // name cannot push the VIP tag out of the row.
                            Text(
                                text = profile.nickname.ifEmpty { profile.loginName.ifEmpty { "剧友" } },
                                style = MaterialTheme.typography.headlineSmall,
                                color = Color.White,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            if (profile.isVip) {
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "VIP",
                                    color = colors.onPrimary,
                                    style = MaterialTheme.typography.labelSmall,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(colors.brandHot)
                                        .padding(horizontal = 6.dp, vertical = 1.dp),
                                )
                            }
                        }
                        Spacer(Modifier.height(4.dp))
                        // The secondary line prefers the login name. When loginName is empty it
                        // shows the userId instead, for example "ID：" followed by that id.
                        Text(
                            text = if (profile.loginName.isNotEmpty())
                                "账号：${profile.loginName}" else "ID：${profile.userId}",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.75f),
                        )
                    } else {
                        Text(
                            "登录 / 注册",
                            style = MaterialTheme.typography.headlineSmall,
                            color = Color.White,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "登录后追剧更新提醒、观看记录多端同步",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.White.copy(alpha = 0.75f),
                        )
                    }
                }
                // The "去登录" pill is a plain Text with no click handler of its own. Taps on it
                // reach login only through the row's clickable modifier, which is present exactly
                // when this branch is shown.
                if (!profile.loggedIn) {
                    Text(
                        "去登录",
                        style = MaterialTheme.typography.labelLarge,
                        color = colors.onPrimary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.primary)
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}
