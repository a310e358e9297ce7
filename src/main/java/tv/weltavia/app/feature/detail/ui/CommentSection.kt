/*
 * Builds the comment area of a detail screen's lazy list from a CommentsState. It adds a header
 * with the total, a tap-to-compose pill, one list item per top-level comment and a footer that
 * drives paging. CommentRow draws a comment and then recursively draws its replies, indented,
 * inside the same list item, so a whole thread scrolls as one unit. User intents leave only
 * through CommentActions callbacks. The only local state is each row's delete-confirmation flag.
 * Avatar falls back to a coloured initial when there is no image URL.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.feature.detail.CommentsState

/** 评论区：楼中楼；懒加载 + 加载更多 + 删除（本人评论）+ 举报（它人）+ 点评论入口发表评论 */
fun LazyListScope.commentSection(
    state: CommentsState,
    myUserId: String,
    actions: CommentActions,
) {
    // Fixed string keys keep item identity stable, so appending a page does not shift the header,
    // the input or the rows already shown.
    item(key = "comment-header") {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("评论", color = CbTheme.colors.foreground, style = MaterialTheme.typography.titleMedium)
            // The count is hidden at zero, so an empty thread shows just the title.
            if (state.total > 0) {
                Spacer(Modifier.width(6.dp))
                Text(state.total.toString(), color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodySmall)
            }
        }
    }

    // 发表评论入口
    item(key = "comment-input") {
        // Clip comes before background and clickable, so the fill and the ripple both follow the
        // rounded pill. The inner padding comes after clickable, so the whole pill stays tappable.
        // Passing (null, null) asks for a new top-level comment with no parent and no reply
        // target.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .heightIn(min = 48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(CbTheme.colors.muted)
                .clickable { actions.onCompose(null, null) }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text("说点什么吧…", color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodyMedium)
        }
    }

    // This item is added only when the list is confirmed empty: nothing loaded, no request in
    // flight, no error and no further page.
    if (state.items.isEmpty() && !state.loading && state.error == null && !state.hasMore) {
        item(key = "comment-empty") {
        }
    }

    // 评论列表
    state.items.forEach { c ->
        item(key = "comment-${c.id}") {
            // Passing parent = null marks a top-level row, which gets the wider avatar and the
            // smaller indent.
            CommentRow(c, parent = null, myUserId = myUserId, actions = actions)
        }
    }

    // 加载状态 / 触发加载更多
    item(key = "comment-footer") {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Branch order matters. Loading wins over error, and error wins over hasMore, so retry
            // and auto-load never fire while a request is running. The end marker appears only
            // when at least one comment exists.
            when {
                state.loading -> Text("加载中…", color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodySmall)
                // Retry goes through the same onLoadMore path as automatic paging.
                state.error != null -> TextButton(onClick = { actions.onLoadMore() }) {
                    Text("${state.error}，点击重试", color = CbTheme.colors.primary)
                }
                // The effect is keyed on state.page, so it runs once when the footer enters
                // composition and again each time a page arrives. For example, when page 2 lands
                // while the footer is still visible, it requests page 3. Plain recomposition does
                // not trigger duplicate calls.
                state.hasMore -> {
                    // 进入可视区自动加载下一页
                    LaunchedEffect(state.page) { actions.onLoadMore() }
                    Text("加载中…", color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodySmall)
                }
                state.items.isNotEmpty() -> Text("— 没有更多了 —", color = CbTheme.colors.border, style = MaterialTheme.typography.bodySmall)
                else -> {}
            }
        }
    }
}

@Composable
private fun CommentRow(
    comment: CommentItem,
    parent: CommentItem?,
    myUserId: String,
    actions: CommentActions,
) {
    // An empty myUserId matches nobody, so signed-out users see Report on every comment. The id is
    // compared as a string.
    val isMine = myUserId.isNotEmpty() && comment.user.id.toString() == myUserId
    var confirmDelete by remember { mutableStateOf(false) }

    // Replies are indented at 60dp and top-level rows at 16dp, which visually nests a thread.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (parent == null) 16.dp else 60.dp, top = 10.dp, end = 16.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Avatar(comment.user.avatar, comment.user.nickname, if (parent == null) 36 else 26)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(comment.user.nickname.ifEmpty { "匿名用户" }, color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(4.dp))
            // When replyTo is set, an "@name" prefix is put in front of the content.
            val replyPrefix = if (comment.replyTo != null) "回复 @${comment.replyTo}：" else ""
            Text(
                text = replyPrefix + comment.content,
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.bodyMedium,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(comment.label, color = CbTheme.colors.border, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.weight(1f))
                // 回复
                SmallAction(label = "回复") { actions.onCompose(parent ?: comment, if (parent == null) null else comment) }
                // Own comments get Delete behind a confirmation dialog; other users' comments are
                // reported immediately, with no dialog.
                if (isMine) {
                    SmallAction(label = "删除") { confirmDelete = true }
                } else {
                    SmallAction(label = "举报") { actions.onReport(comment) }
                }
            }
        }
    }

    // 楼中楼：递归展示回复
    comment.replies.forEach { r ->
        CommentRow(r, parent = comment, myUserId = myUserId, actions = actions)
    }

    // The flag is cleared before onDelete runs, so the dialog closes even if the callback changes
    // the list. The cascade warning shows only for a top-level comment with replies; for example,
    // 3 replies gives "将连带删除 3 条回复".
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; actions.onDelete(comment, parent) }) {
                    Text("删除", color = CbTheme.colors.error)
                }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("取消") } },
            title = { Text("删除评论") },
            text = {
                Text(
                    if (parent == null && comment.replies.isNotEmpty())
                        "将连带删除 ${comment.replies.size} 条回复，不可恢复。"
                    else
                        "删除后不可恢复。",
                    color = CbTheme.colors.foregroundSoft,
                )
            },
            containerColor = CbTheme.colors.card,
        )
    }
}

@Composable
private fun SmallAction(label: String, onClick: () -> Unit) {
    // The 36dp minimum height keeps a usable touch target. Clipping before clickable keeps the
    // ripple inside the rounded corners.
    Box(
        modifier = Modifier
            .heightIn(min = 36.dp)
            .clip(RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.labelMedium) }
}

/**
 * The size is in dp, as an Int, and is applied to both the placeholder and the image.
 */
@Composable
fun Avatar(avatarUrl: String?, name: String, size: Int) {
    // 头像占位
    if (avatarUrl.isNullOrBlank()) {
        Box(
            modifier = Modifier
                .size(size.dp)
                .clip(CircleShape)
                .background(CbTheme.colors.brandSignature),
            contentAlignment = Alignment.Center,
        ) {
            // The placeholder shows the first character of the name, or "?" when the name is
            // empty.
            Text(name.take(1).ifEmpty { "?" }, color = CbTheme.colors.foreground, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        }
    } else {
        // The name doubles as the accessibility description, and the circular clip matches the
        // placeholder's shape.
        PosterImage(
            url = avatarUrl,
            contentDescription = name,
            modifier = Modifier.size(size.dp).clip(CircleShape),
        )
    }
}
