/*
 * Loads search results page by page into one StateFlow of PagingState that the UI observes.
 * refresh fetches page 1 and replaces the list, loadMore fetches the next page and merges it after
 * dropping repeats, and retryAppend clears an append failure and tries again. Each load runs in
 * the single tracked job, and a generation counter lets a newer refresh discard results from any
 * older load. Most state updates go through compareAndSet loops, so a write made between reading
 * and setting the state is retried rather than overwritten.
 */
package tv.weltavia.app.core.catalog

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.CatalogItem
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.SearchResult
import tv.weltavia.app.core.model.UnknownCatalogItem
import tv.weltavia.app.core.network.ApiException

// region infinite-scroll plumbing

/**
 * Page-by-page loader: `refresh` loads page 1 (optionally while pull-to-refreshing),
 * `loadMore` appends the next page, and duplicate cards are dropped across page boundaries.
 */
class CatalogPaging(
    private val scope: CoroutineScope,
    private val load: suspend (page: Int) -> SearchResult,
) {
    private val _state = MutableStateFlow(PagingState())
    val state: StateFlow<PagingState> = _state.asStateFlow()

    /**
     * The most recently launched load; refresh cancels it before starting a new one.
     */
    private var job: Job? = null

    /** Bumped on every [refresh]; results from an older generation are dropped. */
    private var generation = 0

    fun refresh(pullToRefresh: Boolean = false) {
        // A refresh supersedes any in-flight append, so cancel it — otherwise it would merge
        // the old loadMore page into fresh page 1 and corrupt items+page.
        job?.cancel()
        // Incrementing here makes every load launched earlier fail its generation check when it
        // finishes.
        val gen = ++generation
        do {
            val old = _state.value
            // A pull-to-refresh over a non-empty list keeps the items visible and only flags
            // refreshing; any other refresh resets to an empty list with the initial spinner.
            val next = if (pullToRefresh && old.items.isNotEmpty()) {
                old.copy(refreshing = true, appendError = null)
            } else {
                PagingState(initialLoading = true)
            }
        } while (!_state.compareAndSet(old, next))
        job = scope.launch {
            try {
                val result = load(1)
                // Cancellation is cooperative, so an old load can still return a result; the
                // generation check drops it.
                if (gen != generation) return@launch // superseded by a newer refresh
                _state.value = PagingState(
                    items = dedupe(emptyList(), result.items),
                    page = 1,
                    total = result.total,
                    hasMore = result.hasMore && result.items.isNotEmpty(),
                    last = result,
                )
            } catch (e: CancellationException) {
                // Rethrown so cancellation ends the coroutine instead of being shown as a load
                // error.
                throw e
            } catch (e: Exception) {
                if (gen != generation) return@launch
                do {
                    val old = _state.value
                    // With items still on screen the failed refresh only clears the flags and
                    // shows no error; with nothing loaded, page 0 and hasMore false keep loadMore
                    // blocked until the next refresh.
                    val next = if (old.items.isNotEmpty()) {
                        old.copy(initialLoading = false, refreshing = false, appending = false, appendError = null)
                    } else {
                        PagingState(page = 0, hasMore = false, error = describeError(e))
                    }
                } while (!_state.compareAndSet(old, next))
            }
        }
    }

    fun loadMore() {
        val old = _state.value
        // page 0 means no first page has loaded yet; any load in flight or an unresolved append
        // error also blocks.
        if (old.page == 0 || !old.hasMore || old.appending || old.initialLoading || old.refreshing || old.appendError != null) return
        // No increment here: only a refresh creates a new generation.
        val gen = generation
        do { val cur = _state.value } while (!_state.compareAndSet(cur, cur.copy(appending = true)))
        job = scope.launch {
            try {
                // Uses the page captured before launch, e.g. after page 2 has loaded this requests
                // page 3.
                val result = load(old.page + 1)
                if (gen != generation) return@launch // a refresh superseded us mid-flight
                do {
                    val cur = _state.value
                    val next = cur.copy(
                        items = dedupe(cur.items, result.items),
                        page = old.page + 1,
                        total = result.total,
                        hasMore = result.hasMore && result.items.isNotEmpty(),
                        appending = false,
                        last = result,
                    )
                } while (!_state.compareAndSet(cur, next))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (gen != generation) return@launch
                // Keep already-loaded pages visible; [loadMore] stays blocked until
                // [retryAppend] clears the append error.
                do {
                    val cur = _state.value
                    val next = cur.copy(appending = false, appendError = describeError(e))
                } while (!_state.compareAndSet(cur, next))
            }
        }
    }

    /**
     * Clearing the error first lets loadMore pass its guard if nothing else is loading.
     */
    fun retryAppend() {
        do {
            val cur = _state.value
        } while (!_state.compareAndSet(cur, cur.copy(appendError = null)))
        loadMore()
    }

    /** Drop cards already present (same id + kind) so boundary shifts don't duplicate. */
    private fun dedupe(existing: List<CatalogItem>, incoming: List<CatalogItem>): List<CatalogItem> {
        // Cards and ads are tracked in separate sets, so a card and an ad with the same id are
        // both kept.
        val seenCards = existing.mapNotNull { (it as? MediaCard)?.id }.toHashSet()
        val seenAds = existing.mapNotNull { (it as? AdItem)?.id }.toHashSet()
        // HashSet.add returns false for an id already seen, which also drops repeats inside the
        // same incoming page; unknown items are always dropped.
        val fresh = incoming.filter { item ->
            when (item) {
                is MediaCard -> seenCards.add(item.id)
                is AdItem -> seenAds.add(item.id)
                is UnknownCatalogItem -> false
            }
        }
        return existing + fresh
    }
}

/**
 * ApiException shows its own message, falling back to a generic one when the message is null.
 */
fun describeError(e: Throwable): String = when (e) {
    is ApiException -> e.message ?: "加载失败"
    is IOException -> "网络不太给力，请检查网络后重试"
    else -> "加载失败，请稍后重试"
}

// endregion
