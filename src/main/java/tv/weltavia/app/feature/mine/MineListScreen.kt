/*
 * Renders one of the user's personal lists (Favorite, Love, Continue or History), chosen by the
 * view model's current type. MineListRoute collects MineListViewModel state and picks one screen:
 * a login prompt, a first-load spinner, an error with retry, a pull-to-refresh list built by
 * MineListPullToRefreshContent, or an empty illustration. Removal takes two steps. An item written
 * into the shared confirm state opens a dialog, and only that dialog's confirm button calls
 * model.remove. SwipeRow only reports a left swipe and never dismisses its content, and
 * MineListRow draws one card whose layout depends on whether watch progress exists.
 */
package tv.weltavia.app.feature.mine

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import tv.weltavia.app.core.designsystem.component.CbIllustratedEmpty
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.LoadingState
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineListRoute(navigator: AppNavigator, model: MineListViewModel = hiltViewModel()) {
    // The State holder itself is kept, not just its value, because it is handed to
    // MineListPullToRefreshContent along with the delegated read below.
    val stateDelegate = model.state.collectAsStateWithLifecycle()
    val state by stateDelegate
    val ctx = LocalContext.current
    // 编辑（长按）要确认的条目
    val confirmDelegate = remember { mutableStateOf<MineListItem?>(null) }
    // The MutableState is also passed down so child rows can set the item awaiting confirmation. A
    // null value means no dialog is shown.
    var confirmingRemove by confirmDelegate

    val tracker = rememberTracker()
    val exposure = rememberExposureRegistry(state.type)

    // Keyed on the model, so one collector runs per view model instance and is cancelled when this
    // composable leaves composition.
    LaunchedEffect(model) {
        model.toasts.collect { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show() }
    }

    Column(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        CbTopBar(title = state.type.title, onBack = navigator::back)

        // Branches are checked in order. The login check comes first, so a guest never sees
        // loading or error states. Loading and error replace content only while items are empty.
        // For example, a failed refresh with three cached items still shows the list, and a
        // refresh with items present only sets isRefreshing.
        when {
            // 游客：直接给登录入口
            !state.loggedIn -> CbIllustratedEmpty(
                icon = Icons.Outlined.History,
                title = "登录后查看${state.type.title}",
                subtitle = "追剧、观看记录与点赞会在多设备间同步",
                actionText = "登录 / 注册",
                onAction = navigator::requireLogin,
            )
            // 首屏加载中
            state.loading && state.items.isEmpty() -> LoadingState()
            // 已登录但接口/网络失败：显著错误态 + 重试，不当作"没追剧"
            state.error != null && state.items.isEmpty() -> ErrorState(
                state.error!!,
                onRetry = model::refresh,
            )
            // 有内容：下拉刷新；进度条/编辑（Favorite、Love 可移除）
            state.items.isNotEmpty() -> PullToRefreshBox(
                isRefreshing = state.loading,
                onRefresh = model::refresh,
                modifier = Modifier.fillMaxSize(),
            ) { MineListPullToRefreshContent(model, stateDelegate, tracker, navigator, exposure, confirmDelegate) }
            else -> CbIllustratedEmpty(
                icon = state.type.emptyIcon(),
                title = state.type.emptyTitle(),
                subtitle = "去首页发现好剧吧",
                actionText = "去首页逛逛",
                onAction = { navigator.switchTab("home") },
            )
        }
    }

    // Declared after the Column so the dialog draws over the screen. The Favorite list uses the 追剧
    // verb, and every other type falls back to 点赞.
    confirmingRemove?.let { item ->
        val verb = if (state.type == MineListType.Favorite) "追剧" else "点赞"
        // Both confirm and dismiss clear confirmingRemove, so the dialog closes either way.
        // A swipe and a long press both open it.
        AlertDialog(
            onDismissRequest = { confirmingRemove = null },
            title = { Text("取消$verb") },
            text = { Text("确定把《${item.card.title}》从「${state.type.title}」中移除吗？") },
            confirmButton = {
                TextButton(
                    onClick = { model.remove(item); confirmingRemove = null },
                    colors = ButtonDefaults.textButtonColors(contentColor = CbTheme.colors.brandHot),
                ) { Text("确定取消") }
            },
            dismissButton = {
                TextButton(onClick = { confirmingRemove = null }) { Text("再想想") }
            },
            containerColor = CbTheme.colors.card,
        )
    }
}

/** 左滑仅经 onSwipe 通知删除，不真移除。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SwipeRow(
    onSwipe: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // confirmValueChange returns false for every target value, so the box never settles as
    // dismissed and snaps back; onSwipe fires only for an end-to-start swipe. The threshold is 30%
    // of the row width, so on a 360dp row the swipe must pass 108dp.
    val state = rememberSwipeToDismissBoxState(
        confirmValueChange = { value ->
            if (value == SwipeToDismissBoxValue.EndToStart) onSwipe()
            false // 不真移除
        },
        positionalThreshold = { it * 0.3f },
    )
    // Start-to-end dismissal is disabled, so only the leftward gesture reveals the end-aligned
    // delete label behind the row.
    SwipeToDismissBox(
        state = state,
        enableDismissFromStartToEnd = false,
        modifier = modifier,
        backgroundContent = {
            Box(
                Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(CbRadius.lg))
                    .background(CbTheme.colors.brandHot)
                    .padding(end = 20.dp),
                contentAlignment = Alignment.CenterEnd,
            ) { Text("删除", color = CbTheme.colors.brandOn, style = MaterialTheme.typography.titleSmall) }
        },
    ) { content() }
}

/* ---------- 列表行 ---------- */

@Composable
fun MineListRow(
    item: MineListItem,
    type: MineListType,
    loading: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val c = CbTheme.colors
    val watch = item.watch
    // Progress picks the thumbnail shape. With progress it is 136dp wide at 16:9, about 76.5dp
    // tall; without it, it is 76dp wide at 3:4, about 101dp tall.
    val hasProgress = watch != null
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(c.card)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(if (hasProgress) 136.dp else 76.dp)
                .aspectRatio(if (hasProgress) 16f / 9f else 3f / 4f)
                .clip(RoundedCornerShape(CbRadius.md)),
        ) {
            PosterImage(
                url = item.card.cover,
                contentDescription = item.card.title,
                modifier = Modifier.fillMaxSize(),
            )
            if (watch != null) {
                // MineFormat.progress can return null, and the progress bar is drawn only when it
                // yields a ratio.
                MineFormat.progress(watch)?.let { ProgressLine(it, Modifier.align(Alignment.BottomCenter)) }
            }
        }
        Spacer(Modifier.width(12.dp))

        Column(Modifier.weight(1f)) {
            Text(
                text = item.card.title,
                style = MaterialTheme.typography.titleSmall,
                color = c.foreground,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            // Only non-null, non-blank fields are joined. For example, category 剧情, a null year
            // and status 完结 give "剧情 · 完结". If all three are blank, the result is an empty string
            // and the meta line is skipped.
            val meta = listOfNotNull(
                item.card.category?.takeIf { it.isNotBlank() },
                item.card.year?.takeIf { it.isNotBlank() },
                item.card.updateStatus?.takeIf { it.isNotBlank() },
            ).joinToString(" · ")
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    style = MaterialTheme.typography.bodySmall,
                    color = c.foregroundSoft,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (watch != null) {
                Spacer(Modifier.height(4.dp))
                val ratio = MineFormat.progress(watch)
                val label = MineFormat.watchLabel(watch)
                // A ratio of 0.95 or more shows the finished label. A lower ratio is truncated to
                // a whole percent, so 0.949 shows 94%. A null ratio adds no suffix, leaving just
                // the watch label.
                val pct = ratio?.let { if (it >= 0.95f) " · 已看完" else " · ${(it * 100).toInt()}%" } ?: ""
                Text(
                    text = "$label$pct",
                    style = MaterialTheme.typography.bodySmall,
                    color = c.primary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                // A score appears only for rows without watch progress, and only when it is
                // positive.
                val score = item.card.score
                if (score != null && score > 0) {
                    Spacer(Modifier.height(4.dp))
                    // Locale.US keeps a dot as the decimal separator on every device locale, and
                    // %.1f rounds, so 8.26 shows as 8.3.
                    Text(
                        text = "%.1f 分".format(Locale.US, score),
                        style = MaterialTheme.typography.bodySmall,
                        color = c.brandHot,
                    )
                }
            }
        }

        // Only a row whose removal is in flight shows the spinner.
        if (loading) {
            // Placed after the weighted Column, so the spinner sits at the row's end without
            // squeezing the poster.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
                color = c.primary,
            )
        }
    }
}

/** 列表顶部的移除提示。 */
@Composable
internal fun RemoveTip() {
    // A full-width single line with vertical padding, drawn in the soft foreground color.
    Text(
        text = "左滑或长按可移除",
        color = CbTheme.colors.foregroundSoft,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
    )
}

/** 列表底部：正在加载下一页。 */
@Composable
internal fun LoadMoreHint() {
    // Uses the same fixed 48dp height as EndHint, so swapping one footer for the other does not
    // change the list's height.
    Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = CbTheme.colors.primary, strokeWidth = 2.dp)
    }
}

/** 列表底部：没有更多了。 */
@Composable
internal fun EndHint() {
    Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
        // The text uses the border color, keeping the end marker dimmer than the row content.
        Text("— 没有更多了 —", color = CbTheme.colors.border, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * An expression when with no else branch compiles only while it covers every MineListType value,
 * so a new type must be added here.
 */
private fun MineListType.emptyIcon(): ImageVector = when (this) {
    MineListType.Favorite -> Icons.Outlined.FavoriteBorder
    MineListType.Love -> Icons.Outlined.ThumbUp
    MineListType.Continue -> Icons.Outlined.PlayCircleOutline
    MineListType.History -> Icons.Outlined.History
}

/**
 * Exhaustive in the same way as emptyIcon, so each list type gets its own empty-state title.
 */
private fun MineListType.emptyTitle(): String = when (this) {
    MineListType.Favorite -> "还没有追的剧"
    MineListType.Love -> "还没有点赞过"
    MineListType.Continue -> "没有看到一半的剧"
    MineListType.History -> "还没有观看记录"
}
