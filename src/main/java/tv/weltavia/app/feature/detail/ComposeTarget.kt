package tv.weltavia.app.feature.detail

import tv.weltavia.app.core.model.CommentItem

/**
 * 发评目标。
 *
 * 两种形态:
 *   - [Danmaku] → 发送弹幕
 *   - [Comment] → 发布评论。
 *       `parent == null` 且 `to == null` → 顶层评论
 *       `parent != null` → 回复某条评论
 */
sealed interface ComposeTarget {
    /** 发送弹幕。 */
    data object Danmaku : ComposeTarget

    /**
     * 发表评论。
     *
     * `parent`: 父评论 — 非空时表示"回复"场景; null 表示顶层评论。
     * `to`:     被回复的评论; 可为 null。
     */
    data class Comment(val parent: CommentItem?, val to: CommentItem?) : ComposeTarget
}
