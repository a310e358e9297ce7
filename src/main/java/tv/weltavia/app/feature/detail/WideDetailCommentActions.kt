/*
 * Handles the comment callbacks of the detail page. Writing and reporting check the login flag in
 * the UI state and send logged-out users to the view model's login prompt. Loading more and
 * deleting go straight to the comments view model.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.runtime.MutableState
import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.feature.detail.ui.CommentActions

/**
 * 详情页评论交互目标：加载更多/删除交给 [CommentsViewModel]，写评论与举报需登录。
 */
class WideDetailCommentActions(
    private val state: DetailUiState,
    private val viewModel: DetailViewModel,
    private val composeTarget: MutableState<ComposeTarget?>,
    private val commentsViewModel: CommentsViewModel,
    private val navigator: AppNavigator,
) : CommentActions {
    /**
     * parent and to go unchanged into a Comment target in the shared composeTarget state, and
     * either may be null.
     */
    override fun onCompose(parent: CommentItem?, to: CommentItem?) {
        // 写评论需登录：未登录则拦截。
        if (state.isLoggedIn) composeTarget.value = ComposeTarget.Comment(parent, to) else viewModel.requireLogin()
    }
    override fun onLoadMore() { commentsViewModel.loadMore() }
    override fun onDelete(comment: CommentItem, parent: CommentItem?) { commentsViewModel.delete(comment, parent) }
    override fun onReport(comment: CommentItem) {
        // Builds a complaint feedback route about a comment, keyed by that comment's id.
        if (state.isLoggedIn) navigator.navigate(Routes.feedback("complaint", "comment", comment.id))
        else viewModel.requireLogin()
    }
}
