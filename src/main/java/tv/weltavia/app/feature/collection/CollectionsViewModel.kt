/*
 * Drives the collections screen through one StateFlow of CollectionsState, which init seeds by
 * calling load and loadMore then grows page by page. load fetches the current curation and history
 * page 1 and replaces the whole state. loadMore appends later pages. The shared generation counter
 * lets a successful load discard appends launched before it.
 */
package tv.weltavia.app.feature.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.catalog.describeError
import tv.weltavia.app.core.data.repository.CollectionRepository

@HiltViewModel
class CollectionsViewModel @Inject constructor(
    private val repo: CollectionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(CollectionsState())
    val state: StateFlow<CollectionsState> = _state.asStateFlow()

    // Bumped each time a page-1 load replaces the list, so appends started before it are dropped.
    private var generation = 0

    init {
        load(pull = false)
    }

    // History page 1 (current excluded) + the current curation (not paged,
    // best-effort so the history still shows if it fails).
    fun load(pull: Boolean) = _state.update {
        // A pull-to-refresh over a non-empty list keeps the items visible and only sets
        // refreshing; anything else resets to the default loading state.
        if (pull && it.items.isNotEmpty()) it.copy(refreshing = true)
        else CollectionsState()
    }.also {
        viewModelScope.launch {
            // A failure here becomes null, so the history still loads and no item is filtered out
            // as current.
            val cur = runCatching { repo.current() }.getOrNull()
            try {
                val page = repo.list(page = 1, pageSize = PAGE_SIZE)
                generation++
                _state.value = CollectionsState(
                    loading = false,
                    current = cur,
                    items = page.items.filter { cur == null || it.id != cur.id },
                    page = 1,
                    hasMore = page.hasMore,
                )
            } catch (e: CancellationException) {
                throw e // never swallow scope cancellation the viewModelScope relies on
            } catch (e: Exception) {
                _state.update {
                    // A failed refresh keeps the existing list and just clears the spinner; only
                    // an empty screen shows the error.
                    if (it.items.isNotEmpty()) it.copy(refreshing = false)
                    else CollectionsState(loading = false, error = describeError(e), current = cur)
                }
            }
        }
    }.let { }

    fun loadMore() {
        val s = _state.value
        // page 0 means page 1 has not arrived yet; appendError stays latched until retryAppend
        // clears it, which stops repeated failing fetches.
        if (s.page == 0 || !s.hasMore || s.appending || s.appendError) return
        _state.update { it.copy(appending = true) }
        // Captured before launching so the result can be matched against any page-1 load that
        // finishes meanwhile.
        val gen = generation
        viewModelScope.launch {
            try {
                // Uses the snapshot's page, so after page 1 this requests page 2 with 12 items;
                // the filtered result may add fewer.
                val next = repo.list(page = s.page + 1, pageSize = PAGE_SIZE)
                // Dedup vs items and the current collection.
                _state.update { cur ->
                    if (gen != generation) return@update cur
                    val known = cur.items.map { it.id }.toHashSet() + listOfNotNull(cur.current?.id)
                    cur.copy(
                        items = cur.items + next.items.filter { it.id !in known },
                        page = s.page + 1,
                        hasMore = next.hasMore,
                        appending = false,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure from a superseded generation is ignored; otherwise appending ends and
                // the latch is set.
                _state.update { if (gen != generation) it else it.copy(appending = false, appendError = true) }
            }
        }
    }

    // Resets the append error latch and refetches.
    fun retryAppend() {
        _state.update { it.copy(appendError = false) }
        // loadMore reads the state again, so its guard now sees the cleared latch.
        loadMore()
    }

    private companion object { const val PAGE_SIZE = 12 }
}
