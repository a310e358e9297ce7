/*
 * Holds the comment list for one media item as a single StateFlow, and sends one-off toasts and
 * login prompts through buffered shared flows. loadMore fetches the next page and merges it into
 * the list, and refresh cancels any page still loading before it starts again from a fresh state.
 * send and delete call the repository first, then change the local list themselves rather than
 * reloading it. send also keeps total and the sending flag in step with each result.
 */
package tv.weltavia.app.feature.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.repository.CommentRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.core.model.CommentUser
import tv.weltavia.app.core.model.DoCommentRequest
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.feature.detail.data.DetailTracker

/**
 * 评论列表 vm。
 *
 * [mediaId] 走 `SavedStateHandle["id"]`。
 *
 * loadMore: page+1 → 拼到 items (按 id 去重)。
 *
 * post:
 *   - parent == null → 顶层评论, 拼到 items 头部
 *   - parent != null → 挂到匹配顶层评论的 replies 列表
 */
@HiltViewModel
class CommentsViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val repo: CommentRepository,
    private val auth: AuthRepository,
    private val tracker: DetailTracker,
) : ViewModel() {
    /**
     * A missing or non-numeric id becomes 0, and loadMore then refuses to load anything.
     */
    private val mediaId: Long = savedState.get<String>("id")?.toLongOrNull() ?: 0L

    private val _state = MutableStateFlow(CommentsState())
    /**
     * Only the page load is kept here, so refresh can cancel it. Jobs started by send and delete
     * are not tracked.
     */
    private var loadJob: Job? = null
    val state: StateFlow<CommentsState> = _state.asStateFlow()

    /**
     * tryEmit can be called from non-suspending code and still succeeds while up to 8 messages
     * wait for a slow collector. With no replay, a message sent while nobody collects is not kept.
     */
    private val _messages = MutableSharedFlow<String>(extraBufferCapacity = 8)
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    private val _loginRequired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val loginRequired: SharedFlow<Unit> = _loginRequired.asSharedFlow()

    /** 当前登录用户 id; 未登录时为空串。 */
    val myUserId: String
        get() = auth.session.value.takeIf { it.isLoggedIn }?.userId ?: ""

    /** 加载下一页。 */
    fun loadMore() {
        // The page number is read from this snapshot before the coroutine starts, so the next page
        // is always the snapshot's page plus one.
        val current = _state.value
        if (current.loading || !current.hasMore || mediaId <= 0) return
        _state.update { it.copy(loading = true, error = null) }
        loadJob = viewModelScope.launch {
            try {
                val nextPage = repo.list(mediaId, current.page + 1)
                _state.update {
                    // 去重
                    val merged = (it.items + nextPage.items).distinctBy { c -> c.id }
                    it.copy(
                        items = merged,
                        total = nextPage.total,
                        page = nextPage.page,
                        hasMore = nextPage.hasMore,
                        loading = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e // a refresh cancelled this page; it reports no error
            } catch (e: Exception) {
                // An IOException gets the fixed network text. Any other error shows its own
                // message, or the generic load-failed text when it has none.
                _state.update {
                    it.copy(
                        loading = false,
                        error = if (e is IOException) "网络不给力" else e.message ?: "评论加载失败",
                    )
                }
            }
        }
    }

    fun refresh() {
        // The old job is cancelled first so that it cannot write its page into the new empty
        // state.
        loadJob?.cancel()
        // Resetting the state clears loading and restores the default hasMore, which lets the
        // loadMore guard pass.
        _state.value = CommentsState()
        loadMore()
    }

    /**
     * 发表评论 / 回复 — 调用方传入文本 + 回复目标。
     *
     * 约定:
     *   - `parent == null` → 顶层评论, 拼到 items 头部
     *   - `parent != null` → 子评论, 挂到 parent.replies
     *   - `to != null` → 被回复的评论, 其用户作为回复对象
     *
     * onDone(success) — 结果回调。
     */
    fun send(
        content: String,
        parent: CommentItem? = null,
        to: CommentItem? = null,
        onDone: (Boolean) -> Unit,
    ) {
        val trimmed = content.trim()
        // Blank text fails at once through the callback, and no request is sent.
        if (trimmed.isEmpty()) return onDone(false)

        val me = auth.session.value
        if (!me.isLoggedIn) {
            // A logged-out user only gets the login prompt. The sending flag is never set in this
            // case.
            _loginRequired.tryEmit(Unit)
            return onDone(false)
        }
        // Both the success branch and the error branch clear this flag again.
        _state.update { it.copy(sending = true) }

        viewModelScope.launch {
            try {
                // If the server returns an id that is not positive, the local item takes the
                // negated current time as its id, so it cannot collide with positive server ids.
                val commentId = repo.post(
                    DoCommentRequest(
                        mediaId,
                        trimmed,
                        parent?.id,
                        to?.user?.id,
                        "movie",
                    ),
                )
                // 本地乐观追加: 用当前 session 拼一份最小 item 显示。
                val synthesized = CommentItem(
                    commentId.takeIf { it > 0 } ?: -System.currentTimeMillis(),
                    CommentUser(
                        me.userId.toLongOrNull() ?: 0L,
                        me.nickname.ifEmpty { "我" },
                        me.avatar ?: "",
                    ),
                    trimmed,
                    "刚刚",
                    to?.user?.nickname,
                )
                _state.update { current ->
                    val next = if (parent == null) {
                        listOf(synthesized) + current.items
                    } else {
                        // A reply is appended only to the top-level item whose id matches the
                        // parent. If no such item is found, the list stays the same but total
                        // still rises.
                        current.items.map { c ->
                            if (c.id == parent.id) c.copy(replies = c.replies + synthesized) else c
                        }
                    }
                    // total goes up by one for both a top-level comment and a reply.
                    current.copy(
                        items = next,
                        total = current.total + 1,
                        sending = false,
                    )
                }
                // The tracker is told only after the post has succeeded.
                tracker.comment(mediaId, parent != null)
                _messages.tryEmit(if (parent == null) "评论已发布" else "回复已发布")
                onDone(true)
            } catch (e: Exception) {
                _state.update { it.copy(sending = false) }
                // An expired token raises the login prompt instead of showing an error message.
                if (e is ApiException && e.isTokenExpired) {
                    _loginRequired.tryEmit(Unit)
                } else {
                    _messages.tryEmit(e.message ?: "发布失败，请重试")
                }
                onDone(false)
            }
        }
    }

    /** 删除评论 — 调 backend + 本地从列表移除。 */
    fun delete(comment: CommentItem, parent: CommentItem?) {
        // Nothing stops the same delete from being started twice while the first one is still
        // running.
        viewModelScope.launch {
            try {
                repo.delete(comment.id)
                _state.update { current ->
                    val next = if (parent != null) {
                        current.items.map { c ->
                            if (c.id == parent.id) {
                                c.copy(replies = c.replies.filterNot { it.id == comment.id })
                            } else c
                        }
                    } else {
                        current.items.filterNot { it.id == comment.id }
                    }
                    // Deleting a top-level comment also removes its loaded replies from the count.
                    // For example, a total of 10 with a deleted comment holding 3 replies gives 6,
                    // and the result never drops below 0.
                    val total = if (parent != null) {
                        current.total - 1
                    } else {
                        (current.total - 1 - comment.replies.size).coerceAtLeast(0)
                    }
                    current.copy(items = next, total = total)
                }
                _messages.tryEmit("已删除")
            } catch (e: Exception) {
                _messages.tryEmit(e.message ?: "删除失败，请重试")
            }
        }
    }
}
