/*
 * Shows the notification list for a logged-in user, or a login prompt otherwise.
 * NotificationsRoute collects NotificationsViewModel state with lifecycle awareness. It wires
 * navigation, refresh and loadMore into the stateless NotificationsScreen. While no items exist,
 * the screen shows full-screen loading, error or empty views. Otherwise it shows a pull-to-refresh
 * list that asks for the next page as the last visible row nears the end, with a spinner row while
 * loadingMore is set. Each item becomes a NotificationView, and that view's optional route decides
 * whether NotificationRow is clickable.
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.outlined.NewReleases
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Subscriptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.designsystem.component.CbIllustratedEmpty
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.LoadingState
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.AppNavigator

/* ============================ 消息通知 ============================ */

@Composable
fun NotificationsRoute(
    navigator: AppNavigator,
    model: NotificationsViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so a backgrounded screen stops
    // following state.
    val state by model.state.collectAsStateWithLifecycle()
    NotificationsScreen(
        state = state,
        onBack = { navigator.back() },
        onLogin = { navigator.requireLogin() },
        onRetry = { model.refresh() },
        onMore = { model.loadMore() },
        onOpen = { navigator.navigate(it) },
    )
}

/**
 * Stateless: draws only from state and reports every action through the callbacks.
 */
@Composable
fun NotificationsScreen(
    state: NotificationsUiState,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onRetry: () -> Unit,
    onMore: () -> Unit,
    onOpen: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        CbTopBar(title = "消息通知", onBack = onBack)
        // A logged-out user sees only the login prompt; return@Column ends the lambda, so none of
        // the list branches run.
        if (!state.loggedIn) {
            CbIllustratedEmpty(
                icon = Icons.Outlined.Notifications,
                title = "登录后查看消息通知",
                subtitle = "追剧更新、反馈回复与题材上新都会通知你",
                actionText = "登录 / 注册",
                onAction = onLogin,
            )
            return@Column
        }
        when {
            // As in the feedback list, loading and errors only take the screen while it is empty.
            state.loading && state.items.isEmpty() -> LoadingState()
            state.error != null && state.items.isEmpty() ->
                ErrorState(message = state.error, onRetry = onRetry)
            // Reached only when not loading and without an error, so this is a genuinely empty
            // result.
            state.items.isEmpty() -> CbIllustratedEmpty(
                icon = Icons.Outlined.Notifications,
                title = "暂时没有消息",
                subtitle = "追剧更新、反馈回复与题材上新都会通知你",
            )
            else -> PullToRefreshBox(
                isRefreshing = state.loading,
                onRefresh = onRetry,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Created inside the pull-to-refresh content, so the scroll position lives as long
                // as this branch stays composed.
                val listState = rememberLazyListState()
                // 最后一个可见项接近列表末尾时加载下一页
                val nearEnd by remember {
                    // derivedStateOf turns per-frame layout changes into a boolean that notifies
                    // readers only when it flips.
                    derivedStateOf {
                        // Example: with 20 items and row 17 the last visible, 17 >= 20 - 3 holds,
                        // so nearEnd is true. Before the first layout, the list reports no items,
                        // giving 0 >= -3, which is also true.
                        val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        // totalItemsCount includes the spinner row while loadingMore is set.
                        last >= listState.layoutInfo.totalItemsCount - 3
                    }
                }
                // Keyed on nearEnd, the effect calls onMore once per change to true. Staying at
                // the end does not call it again until the flag drops and rises, as when appended
                // rows push the end away.
                LaunchedEffect(nearEnd) { if (nearEnd) onMore() }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Keys by id keep each row's remembered state with its notification as the
                    // list changes; Compose rejects two items with the same key.
                    items(state.items, key = { it.id }) { n ->
                        val view = remember(n) { NotificationView.from(n) }
                        // A null route leaves the row without a click target.
                        NotificationRow(view, onClick = view.route?.let { r -> { onOpen(r) } })
                    }
                    // The spinner row is appended after the items only while the next page is
                    // loading.
                    if (state.loadingMore) {
                        item(key = "more") {
                            Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(22.dp),
                                    color = CbTheme.colors.primary,
                                    strokeWidth = 2.dp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 一条消息：种类图标 + 标题 + 未读点；正文（2 行省略）；末行时间。 */
@Composable
private fun NotificationRow(view: NotificationView, onClick: (() -> Unit)?) {
    val colors = CbTheme.colors
    // clip comes before background and clickable so both follow the rounded corners. padding comes
    // last so the whole card, padding included, takes taps. Without a route, no clickable is
    // added.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(colors.card)
            .let { if (onClick != null) it.clickable(onClick = onClick) else it }
            .padding(14.dp),
    ) {
        // The when is an expression over the kind, so every kind must map to an icon.
        Icon(
            when (view.kind) {
                NotificationView.Kind.Episodes -> Icons.Outlined.Subscriptions
                NotificationView.Kind.Feedback -> Icons.AutoMirrored.Outlined.Message
                NotificationView.Kind.Arrival -> Icons.Outlined.NewReleases
                NotificationView.Kind.Other -> Icons.Outlined.Notifications
            },
            contentDescription = null,
            tint = colors.primary,
            modifier = Modifier.size(22.dp),
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the icon and spacer.
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weighted title fills the row, so a long title ellipsizes and the unread dot
                // stays at the far end.
                Text(
                    view.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.foreground,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                if (view.unread) {
                    Spacer(Modifier.width(8.dp))
                    UnreadDot()
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                view.body,
                style = MaterialTheme.typography.bodySmall,
                color = colors.foregroundSoft,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                MineFormat.relative(view.time),
                style = MaterialTheme.typography.labelSmall,
                color = colors.border,
            )
        }
    }
}
