/*
 * Holds the paged notification list for the screen as a StateFlow. refresh either resets to a
 * logged-out state or reloads page 1, then marks everything read when the response reports unread
 * items and refreshes the unread count; loadMore appends the following page. Both launch into the
 * same job slot, so a refresh cancels whatever load is still running, including a loadMore.
 */
package tv.weltavia.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.notification.UnreadCountProvider
import tv.weltavia.app.core.data.repository.NotificationRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.network.ApiException

class NotificationsViewModel @Inject constructor(
    private val repo: NotificationRepository,
    private val unread: UnreadCountProvider,
    private val auth: AuthRepository,
) : ViewModel() {

    /**
     * The initial loggedIn flag comes from the current session; the init block below starts the
     * first load right away.
     */
    private val _state = MutableStateFlow(NotificationsUiState(loggedIn = auth.session.value.isLoggedIn))
    val state: StateFlow<NotificationsUiState> = _state.asStateFlow()
    /**
     * Last page fetched successfully: 0 before any load, reset to 1 by refresh, and bumped only
     * after a loadMore succeeds.
     */
    private var page = 0
    private var job: Job? = null

    init { refresh() }

    fun refresh() {
        // A load still running is dropped, so it never lands in the new or the logged-out list.
        job?.cancel()
        // A logged-out session replaces the whole state, so any earlier items are cleared, and no
        // request is made.
        if (!auth.session.value.isLoggedIn) { _state.value = NotificationsUiState(loading = false, loggedIn = false); return }
        job = viewModelScope.launch {
            _state.update { it.copy(loading = true, loadingMore = false, error = null) }
            try {
                val r = repo.list(page = 1, pageSize = PAGE_SIZE, status = "all")
                page = 1
                _state.update { it.copy(loading = false, items = r.items, hasMore = r.hasMore) }
                // 打开通知页即视为已读：有未读就一键清零，随手刷新未读角标
                if (r.unread > 0) runCatching { repo.markRead(all = true) }
                // Because runCatching swallows a markRead failure, the badge count is still
                // refreshed.
                unread.refresh()
            } catch (e: IOException) {
                // An ApiException shows its own message; any other IOException falls back to the
                // fixed network text.
                _state.update { it.copy(loading = false, error = (e as? ApiException)?.message ?: "消息没拉下来，网络开小差了") }
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        // Ignored while any load runs or when the last page said there is nothing more.
        if (s.loading || s.loadingMore || !s.hasMore) return
        job = viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            try {
                val r = repo.list(page = page + 1, pageSize = PAGE_SIZE, status = "all")
                page += 1
                _state.update { cur ->
                    // 翻页合并按 id 去重，保留先出现的条目
                    val merged = (cur.items + r.items).distinctBy { it.id }
                    cur.copy(loadingMore = false, items = merged, hasMore = r.hasMore)
                }
            } catch (e: IOException) {
                // A failed page stops further paging until the next refresh.
                _state.update { it.copy(loadingMore = false, hasMore = false) }
            }
        }
    }

    companion object { const val PAGE_SIZE = 30 }
}
