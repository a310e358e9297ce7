package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.CommentItem

/** Comment list callbacks, passed as one bundle. */
interface CommentActions {
    fun onCompose(parent: CommentItem?, to: CommentItem?)
    fun onReport(comment: CommentItem)
    /**
     * Parent may be null, so a comment can be deleted without one.
     */
    fun onDelete(comment: CommentItem, parent: CommentItem?)
    fun onLoadMore()
}
