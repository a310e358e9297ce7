/*
 * Compose screens for a user's feedback tickets: a paged ticket list and a detail conversation
 * view with a reply bar. Each Route composable collects its ViewModel's state with lifecycle
 * awareness and turns user actions into navigator calls or ViewModel methods. The Screen
 * composables hold no business state and render only from the UiState passed in. The list
 * refreshes on every resume and requests the next page when scrolling nears the end. The detail
 * screen shows the original ticket, then message bubbles, then a reply bar whose draft and send go
 * through the ViewModel, while toast strings from the ViewModel appear as Android Toasts.
 */
package tv.weltavia.app.feature.mine

import android.widget.Toast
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
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.automirrored.outlined.Message
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.SupportAgent
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.designsystem.component.CbIllustratedEmpty
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.LoadingState
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.ComplaintDetail
import tv.weltavia.app.core.model.ComplaintMineItem
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes

/* ============================ 我的反馈（列表） ============================ */

@Composable
fun FeedbackMineRoute(
    navigator: AppNavigator,
    model: FeedbackMineViewModel = hiltViewModel(),
) {
    // Collection pauses while the lifecycle is below STARTED, so the screen only recomposes from
    // state changes while it is visible.
    val state by model.state.collectAsStateWithLifecycle()
    // 每次回到前台刷新，及时更新状态与未读
    LifecycleResumeEffect(model) {
        // Runs on the first resume as well as every return to the foreground, so this is the only
        // load trigger for the list; the effect restarts if a different model instance is passed.
        model.refresh()
        // LifecycleResumeEffect requires a pause-or-dispose block; it is empty because refresh
        // leaves nothing to undo.
        onPauseOrDispose { }
    }
    // Opening a new ticket navigates to the feedback route with the argument "feedback", and
    // tapping a row passes that row's id to the detail route.
    FeedbackMineScreen(
        state = state,
        onBack = { navigator.back() },
        onNew = { navigator.navigate(Routes.feedback("feedback")) },
        onLogin = { navigator.requireLogin() },
        onRetry = { model.refresh() },
        onMore = { model.loadMore() },
        onOpen = { navigator.navigate(Routes.feedbackDetail(it)) },
    )
}

/**
 * Renders the list from state alone; the top bar is always shown, and the body is chosen by login
 * status first, then by the when branches below.
 */
@Composable
fun FeedbackMineScreen(
    state: FeedbackMineUiState,
    onBack: () -> Unit,
    onNew: () -> Unit,
    onLogin: () -> Unit,
    onRetry: () -> Unit,
    onMore: () -> Unit,
    onOpen: (Long) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        CbTopBar(
            title = "我的反馈",
            onBack = onBack,
            actions = {
                // 发起新反馈：点触区补到 48×48
                IconButton(onClick = onNew, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Outlined.Add, contentDescription = "发起反馈")
                }
            },
        )
        // A logged-out user sees only the login prompt; return@Column skips loading, error and
        // list rendering entirely.
        if (!state.loggedIn) {
            CbIllustratedEmpty(
                icon = Icons.AutoMirrored.Outlined.Message,
                title = "登录后查看我的反馈",
                subtitle = "求片、反馈的处理进度与客服回复都在这里",
                actionText = "登录 / 注册",
                onAction = onLogin,
            )
            return@Column
        }
        when {
            // Branch order matters: the full-screen spinner and error view only replace content
            // while there are no items, so once rows exist an error falls through to the list and
            // loading appears only as the pull-to-refresh indicator.
            state.loading && state.items.isEmpty() -> LoadingState()
            state.error != null && state.items.isEmpty() ->
                ErrorState(message = state.error, onRetry = onRetry)
            state.items.isEmpty() -> CbIllustratedEmpty(
                icon = Icons.AutoMirrored.Outlined.Message,
                title = "还没有提交过反馈",
                subtitle = "遇到问题或想看的剧没找到，都可以告诉我们",
                actionText = "提交反馈",
                onAction = onNew,
            )
            else -> {
                // The indicator follows state.loading, and pulling calls onRetry, the same refresh
                // the error view's retry button uses.
                PullToRefreshBox(
                    isRefreshing = state.loading,
                    onRefresh = onRetry,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    val listState: LazyListState = rememberLazyListState()
                    // 最后一个可见项接近列表末尾时加载下一页
                    val nearEnd by remember {
                        // derivedStateOf makes readers recompose only when the boolean flips, not
                        // on every scroll frame. Example: with 20 items, nearEnd becomes true once
                        // the last visible index reaches 17. With no visible items, last is 0, so
                        // a list of 3 or fewer items counts as near the end at once.
                        derivedStateOf {
                            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                            last >= listState.layoutInfo.totalItemsCount - 3
                        }
                    }
                    // Keyed on nearEnd, so onMore fires only when it turns true, including an
                    // initial true. Staying at the end does not fire again; a loaded page raises
                    // totalItemsCount, flips nearEnd back to false, and the next approach to the
                    // end triggers it again.
                    LaunchedEffect(nearEnd) { if (nearEnd) onMore() }
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // Keying rows by ticket id keeps scroll position and row identity stable
                        // across refreshes; LazyColumn rejects duplicate keys, so ids must be
                        // unique within state.items.
                        items(state.items, key = { it.id }) { item ->
                            TicketRow(item, onClick = { onOpen(item.id) })
                        }
                    }
                }
            }
        }
    }
}

/**
 * 一行工单：种类 + 状态 Pill + 未读点；标题（2 行省略）；最近摘要（2 行省略）；末行时间。
 */
@Composable
private fun TicketRow(item: ComplaintMineItem, onClick: () -> Unit) {
    // Draws one ticket as a clickable rounded card; the whole card is the touch target for opening
    // the ticket.
    val colors = CbTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(colors.card)
            .clickable(onClick = onClick)
            .padding(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                MineFormat.complaintKindLabel(item.kind),
                style = MaterialTheme.typography.labelMedium,
                color = colors.foregroundSoft,
            )
            Spacer(Modifier.width(8.dp))
            StatusPill(
                text = MineFormat.complaintStatusLabel(item.status),
                color = statusColor(item.status),
            )
            // The weighted spacer takes the remaining width, pushing the unread label and dot to
            // the right edge.
            Spacer(Modifier.weight(1f))
            if (item.unread) {
                Text("新回复", style = MaterialTheme.typography.labelMedium, color = colors.destructive)
                Spacer(Modifier.width(4.dp))
                UnreadDot()
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            item.title.ifBlank { "（无标题）" },
            style = MaterialTheme.typography.titleSmall,
            color = colors.foreground,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // A null or blank last message hides the summary line and its spacer entirely.
        val summary = item.lastMessage?.takeIf { it.isNotBlank() }
        if (summary != null) {
            Spacer(Modifier.height(4.dp))
            // Only an author equal to "operator" gets the support prefix; any other value,
            // including null, is labeled as the user.
            val prefix = if (item.lastMessageAuthor == "operator") "客服：" else "我："
            Text(
                "$prefix$summary",
                style = MaterialTheme.typography.bodySmall,
                color = colors.foregroundSoft,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Falls back to the creation time when the last-activity timestamp is blank.
        Text(
            MineFormat.relative(item.lastActivityAt.ifBlank { item.createdAt }),
            style = MaterialTheme.typography.labelSmall,
            color = colors.border,
        )
    }
}

/* ============================ 工单详情 / 会话 ============================ */

@Composable
fun FeedbackDetailRoute(
    navigator: AppNavigator,
    model: FeedbackDetailViewModel = hiltViewModel(),
) {
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Keyed on model, so one collector runs for this screen's lifetime; each emitted string
    // becomes a short Toast using the composition's context.
    LaunchedEffect(model) {
        model.toasts.collect { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }
    // Draft edits go straight to model.setDraft, so the text field's content always comes back
    // through state.
    FeedbackDetailScreen(
        state = state,
        onBack = { navigator.back() },
        onRetry = { model.load() },
        onDraft = model::setDraft,
        onSend = { model.send() },
    )
}

/**
 * imePadding on the outer column lifts the reply bar above the soft keyboard, and the weighted
 * list takes the remaining height so the bar stays pinned to the bottom.
 */
@Composable
fun FeedbackDetailScreen(
    state: FeedbackDetailUiState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
) {
    val colors = CbTheme.colors
    Column(
        Modifier
            .fillMaxSize()
            .background(colors.background)
            .imePadding(),
    ) {
        CbTopBar(title = "反馈详情", onBack = onBack)
        val detail = state.detail
        when {
            // The spinner shows only while loading with no detail yet; any other missing detail
            // shows the error view, using a not-found message when state.error is null. Once
            // detail exists, loading and error are not shown here.
            state.loading && detail == null -> LoadingState()
            detail == null -> ErrorState(
                message = state.error ?: "这条反馈不存在",
                onRetry = onRetry,
            )
            else -> {
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // 顶部原单卡（沉浸，不仿气泡）
                    item(key = "head") { OriginCard(detail) }
                    // The "conversation" label is added only when there is at least one message.
                    if (detail.messages.isNotEmpty()) {
                        item(key = "sep") {
                            Text(
                                "对话",
                                style = MaterialTheme.typography.labelSmall,
                                color = colors.foregroundSoft,
                            )
                        }
                    }
                    // Message keys are prefixed with "m" to keep them apart from the literal
                    // "head" and "sep" keys, so id 5 becomes "m5".
                    items(detail.messages, key = { "m${it.id}" }) { m ->
                        // 客服回复 → 客服气泡；用户留言 → 用户气泡
                        MessageBubble(
                            fromOperator = m.fromOperator,
                            body = m.body,
                            createdAt = m.createdAt,
                        )
                    }
                }
                // 底部回复条
                ReplyBar(state, onDraft = onDraft, onSend = onSend)
            }
        }
    }
}

/** 顶部原单：种类 + 状态 + 提交时间 + 求片详情 + content。沉浸卡片（不仿聊天气泡）。 */
@Composable
private fun OriginCard(detail: ComplaintDetail) {
    // Draws the original submission as a flat card, not a chat bubble, so it reads apart from the
    // conversation below.
    val colors = CbTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(colors.card)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                MineFormat.complaintKindLabel(detail.kind),
                style = MaterialTheme.typography.titleMedium,
                color = colors.foreground,
            )
            Spacer(Modifier.width(8.dp))
            StatusPill(
                text = MineFormat.complaintStatusLabel(detail.status),
                color = statusColor(detail.status),
            )
        }
        Text(
            "提交于 ${MineFormat.dateTime(detail.createdAt)}",
            style = MaterialTheme.typography.bodySmall,
            color = colors.foregroundSoft,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The request-details block appears only when the ticket carries a request.
        detail.request?.let { r ->
            Spacer(Modifier.height(10.dp))
            // The title row is always included, and each other field is added only when non-null,
            // so absent fields leave no empty rows; year is converted from a number to text.
            val rows = buildList {
                add("片名" to r.title)
                r.type?.let { add("类型" to it) }
                r.area?.let { add("地区" to it) }
                r.year?.let { add("年份" to it.toString()) }
                r.director?.let { add("导演" to it) }
                r.actors?.let { add("演员" to it) }
            }
            rows.forEach { (k, v) ->
                Row(Modifier.padding(vertical = 2.dp)) {
                    // The fixed 44dp label width lines the values up in one column across rows.
                    Text(
                        k,
                        modifier = Modifier.width(44.dp),
                        style = MaterialTheme.typography.bodyMedium,
                        color = colors.foregroundSoft,
                    )
                    Text(v, style = MaterialTheme.typography.bodyMedium, color = colors.foreground)
                }
            }
        }
        // Blank content is skipped together with its spacer.
        if (detail.content.isNotBlank()) {
            Spacer(Modifier.height(10.dp))
            Text(
                detail.content,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.foreground,
            )
        }
    }
}

/** 客服泡向左（带头像）、用户泡向右。fromOperator=true → 客服泡（向左）。 */
@Composable
private fun MessageBubble(fromOperator: Boolean, body: String, createdAt: String) {
    val colors = CbTheme.colors
    // Operator messages line up at the start and the user's at the end, matching the label
    // alignment inside the column.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (fromOperator) Arrangement.Start else Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Only operator messages get the avatar box and the gap after it; user bubbles have
        // neither.
        if (fromOperator) {
            // 客服：左侧头像
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(colors.brandHot.copy(alpha = 0.16f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.SupportAgent,
                    contentDescription = null,
                    tint = colors.brandHot,
                    modifier = Modifier.size(18.dp),
                )
            }
            Spacer(Modifier.width(8.dp))
        }
        Column(horizontalAlignment = if (fromOperator) Alignment.Start else Alignment.End) {
            Text(
                (if (fromOperator) "客服 · " else "我 · ") + MineFormat.dateTime(createdAt),
                style = MaterialTheme.typography.labelSmall,
                color = colors.foregroundSoft,
            )
            Spacer(Modifier.height(4.dp))
            // Bubbles are capped at 280dp wide so long messages wrap. The corner nearest the
            // sender is sharpened to 4dp (top-start for the operator, top-end for the user), and
            // the colors differ by sender.
            Text(
                body,
                style = MaterialTheme.typography.bodyMedium,
                color = if (fromOperator) colors.foreground else colors.onPrimary,
                modifier = Modifier
                    .widthIn(max = 280.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = if (fromOperator) 4.dp else 14.dp,
                            topEnd = if (fromOperator) 14.dp else 4.dp,
                            bottomEnd = 14.dp,
                            bottomStart = 14.dp,
                        ),
                    )
                    .background(if (fromOperator) colors.secondary else colors.primary)
                    .padding(horizontal = 12.dp, vertical = 9.dp),
            )
        }
    }
}

/** 底部回复条：输入框 + 发送按钮；草稿错误以红字显示在输入框上方。 */
@Composable
private fun ReplyBar(
    state: FeedbackDetailUiState,
    onDraft: (String) -> Unit,
    onSend: () -> Unit,
) {
    // Laid out below the message list; navigationBarsPadding keeps the bar clear of the system
    // navigation area.
    val c = CbTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .background(c.card)
            .navigationBarsPadding()
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        // A draft error, when present, is shown in the destructive color above the input.
        state.draftError?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = c.destructive,
                modifier = Modifier.padding(start = 4.dp, bottom = 4.dp),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field is controlled: it shows state.draft and sends every change to onDraft, so
            // typed text appears only once it returns through state. It grows to at most four
            // lines.
            OutlinedTextField(
                value = state.draft,
                onValueChange = onDraft,
                modifier = Modifier.weight(1f).heightIn(min = 48.dp),
                textStyle = MaterialTheme.typography.bodyMedium,
                placeholder = {
                    Text("补充说明或回复客服…", color = c.foregroundSoft.copy(alpha = 0.7f))
                },
                shape = RoundedCornerShape(CbRadius.lg),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = c.foreground,
                    unfocusedTextColor = c.foreground,
                    focusedContainerColor = c.background,
                    unfocusedContainerColor = c.background,
                    focusedBorderColor = c.primary,
                    unfocusedBorderColor = c.secondary,
                    cursorColor = c.primary,
                ),
                maxLines = 4,
            )
            Spacer(Modifier.width(8.dp))
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(CbRadius.lg))
                    .background(c.primary)
                    .clickable(enabled = !state.sending, onClick = onSend),
                contentAlignment = Alignment.Center,
            ) {
                // While sending, a small spinner replaces the send icon in the same 48dp box.
                if (state.sending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = c.onPrimary,
                    )
                } else {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "发送", tint = c.onPrimary)
                }
            }
        }
    }
}
