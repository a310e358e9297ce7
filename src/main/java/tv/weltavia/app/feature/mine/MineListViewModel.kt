/*
 * Drives one of four personal lists (favorites, loves, history, continue-watching), chosen by the
 * saved-state "type" argument, by paging results from MovieRepository into one StateFlow of UI
 * state and sending one-off messages through a toast channel. refresh restarts from page 1, and
 * loadMore appends the next page only when idle, with more pages left and no error shown. Each new
 * load cancels the previous job, so at most one load coroutine is active. remove toggles the
 * favorite or love flag, drops the row when it ends up off, logs a tracker event, and tracks
 * in-flight ids so the same row cannot be removed twice at once.
 */
package tv.weltavia.app.feature.mine

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.tracking.Tracker

/** 我的追剧 / 点赞 / 历史 / 追看 列表 VM。 */
class MineListViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val movies: MovieRepository,
    private val auth: AuthRepository,
    private val tracker: Tracker,
) : ViewModel() {
    /**
     * Read once from the "type" key, this fixes which repository call fetch makes for the whole
     * life of the ViewModel.
     */
    private val type = MineListType.from(savedState.get<String>("type"))

    private val _state = MutableStateFlow(MineListUiState(type = type, loggedIn = auth.session.value.isLoggedIn))
    val state: StateFlow<MineListUiState> = _state.asStateFlow()

    /**
     * Buffered so that messages sent by remove wait until the UI collects them; receiveAsFlow
     * hands each message to a single collector.
     */
    private val _toasts = Channel<String>(Channel.BUFFERED)
    val toasts: Flow<String> = _toasts.receiveAsFlow()

    private var job: Job? = null
    /**
     * Holds the last page that loaded successfully; 0 means none, so the next fetch asks for page
     * 1.
     */
    private var page = 0

    init {
        refresh()
    }

    fun refresh() {
        if (!auth.session.value.isLoggedIn) {
            // Logged out: stop any pending load, clear the list and disable removal without fetching.
            job?.cancel()
            _state.update { it.copy(items = emptyList(), loggedIn = false, loading = false, loadingMore = false) }
            return
        }
        // Resetting to 0 before a reset load makes it request page 1 and replace the list instead
        // of appending to it.
        page = 0
        _state.update { it.copy(hasMore = true, error = null, loggedIn = true) }
        loadNext(reset = true)
    }

    fun loadMore() {
        val s = _state.value
        // When hasMore is false or an error is showing, scrolling near the end does nothing until
        // refresh clears the error.
        if (s.loading || s.loadingMore || !s.hasMore || s.error != null) return
        loadNext(reset = false)
    }

    /** 列表滚到接近末尾时由界面调用。 */
    fun loadMoreIfNeeded(nearEnd: Boolean) {
        if (nearEnd) loadMore()
    }

    private fun loadNext(reset: Boolean) {
        job?.cancel()
        job = viewModelScope.launch {
            _state.update { if (reset) it.copy(loading = true) else it.copy(loadingMore = true) }
            try {
                val next = page + 1
                val (items, hasMore) = fetch(next)
                // page advances only after fetch succeeds, so a failed request is retried with the
                // same page number.
                page = next
                _state.update {
                    val merged = (if (reset) emptyList() else it.items) + items
                    it.copy(
                        items = merged.distinctBy { m -> m.card.id },
                        loading = false,
                        loadingMore = false,
                        hasMore = hasMore,
                    )
                }
                // 追看 经聚合后单页可能凑不满 8 部：还有更多时继续拉取下一页。
                if (type == MineListType.Continue && hasMore && _state.value.items.size < 8) loadNext(false)
            } catch (e: IOException) {
                _state.update {
                    // An ApiException shows its own message; any other IOException falls back to a
                    // generic network error text.
                    it.copy(loading = false, loadingMore = false, error = (e as? ApiException)?.message ?: "网络连接失败，请重试")
                }
            }
        }
    }

    private suspend fun fetch(p: Int): Pair<List<MineListItem>, Boolean> =
        when (type) {
            MineListType.Favorite -> movies.favorites(p).let { page -> page.items.map { MineListItem(it) } to page.hasMore }
            MineListType.Love -> movies.loves(p).let { page -> page.items.map { MineListItem(it) } to page.hasMore }
            MineListType.History -> movies.histories(p).let { page -> page.items.map { it.historyItem() } to page.hasMore }
            // Continue reads history pages and runs them through MineFormat.continueWatching, so a
            // page can yield fewer rows than it fetched. This is why loadNext keeps chaining
            // pages.
            MineListType.Continue -> movies.histories(p).let { page ->
                MineFormat.continueWatching(page.items).map { it.historyItem() } to page.hasMore
            }
        }

    private fun HistoryCard.historyItem() = MineListItem(card = toMediaCard(), watch = watch)

    /** 追剧 → `favorite` 取消追剧；点赞 → `like` 取消点赞（行级互斥）。 */
    fun remove(item: MineListItem) {
        val s = _state.value
        // Returns without doing anything when removal is disabled or this card id already has a
        // request in flight.
        if (!s.removable || item.card.id in s.removing) return
        _state.update { it.copy(removing = it.removing + item.card.id) }
        viewModelScope.launch {
            try {
                // 切换后若仍处于开启状态则再切换一次，以第二次结果为准
                val stillOn = if (type == MineListType.Favorite) {
                    movies.toggleFavorite(item.card.id).favorited && movies.toggleFavorite(item.card.id).favorited
                } else {
                    movies.toggleLove(item.card.id).liked && movies.toggleLove(item.card.id).liked
                }
                // The row, tracker event and toast only happen when the final toggle result
                // reports the flag as off.
                if (!stillOn) {
                    _state.update { st -> st.copy(items = st.items.filterNot { it.card.id == item.card.id }) }
                    tracker.track(
                        if (type == MineListType.Favorite) "favorite" else "like",
                        buildMap {
                            put("item_id", item.card.id.toString())
                            if (item.card.title.isNotBlank()) put("item_name", item.card.title)
                            put("action", "remove")
                            put("page_key", PAGE_KEY)
                        },
                    )
                    _toasts.trySend(if (type == MineListType.Favorite) "已取消追剧" else "已取消点赞")
                }
            } catch (e: IOException) {
                _toasts.trySend((e as? ApiException)?.message ?: "操作失败，请重试")
            } finally {
                // Runs on success, on failure and on the no-op path alike, so the id always leaves
                // the in-flight set.
                _state.update { it.copy(removing = it.removing - item.card.id) }
            }
        }
    }

    companion object {
        const val PAGE_KEY = "mine-type"
    }
}
