/*
 * Fetches the signed-in user's complaints page by page and publishes each result as a new
 * FeedbackMineUiState. refresh loads page 1 and replaces the list, and loadMore then appends the
 * following page. Both store their coroutine in job, so a refresh cancels whatever load is in
 * flight.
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
import tv.weltavia.app.core.data.repository.ComplaintRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.network.ApiException

/** 我的反馈列表：分页加载，只读。 */
class FeedbackMineViewModel @Inject constructor(
    private val repo: ComplaintRepository,
    private val auth: AuthRepository,
) : ViewModel() {

    /**
     * Login status is read once here, and refresh reads it again each time it runs.
     */
    private val _state = MutableStateFlow(
        FeedbackMineUiState(loggedIn = auth.session.value.isLoggedIn)
    )
    val state: StateFlow<FeedbackMineUiState> = _state.asStateFlow()

    /**
     * Holds the last page that loaded successfully; it stays unchanged when a request fails.
     */
    private var page = 0
    private var job: Job? = null

    fun refresh() {
        // A load still running is dropped, so it never lands in the new or the logged-out list.
        job?.cancel()
        if (!auth.session.value.isLoggedIn) {
            _state.value = FeedbackMineUiState(loading = false, loggedIn = false)
            return
        }
        job = viewModelScope.launch {
            _state.update { it.copy(loading = true, loadingMore = false, error = null, loggedIn = true) }
            try {
                val p = repo.mine(1, PAGE_SIZE)
                page = 1
                _state.update {
                    it.copy(loading = false, items = p.items, hasMore = p.hasMore)
                }
            } catch (e: IOException) {
                // Only IOException is caught, so the cancellation from refresh ends the coroutine
                // without touching state; the message shown comes from an ApiException, otherwise
                // a fixed fallback text is used.
                val message = (e as? ApiException)?.message
                    ?: "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
                _state.update { it.copy(loading = false, error = message) }
            }
        }
    }

    fun loadMore() {
        val s = _state.value
        // Blocks overlapping loads and paging past the end, for example while refresh is still
        // loading.
        if (s.loading || s.loadingMore || !s.hasMore) return
        job = viewModelScope.launch {
            _state.update { it.copy(loadingMore = true) }
            try {
                // After a refresh, page is 1, so this call asks for page 2.
                val p = repo.mine(page + 1, PAGE_SIZE)
                page += 1
                // distinctBy keeps the first copy, so an id repeated across pages stays at its
                // earlier position.
                _state.update {
                    it.copy(
                        loadingMore = false,
                        items = (it.items + p.items).distinctBy { c -> c.id },
                        hasMore = p.hasMore,
                    )
                }
            } catch (e: IOException) {
                // A failed page ends paging until the next refresh, and no error is shown.
                _state.update { it.copy(loadingMore = false, hasMore = false) }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
