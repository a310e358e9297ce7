/*
 * Loads one collection by id from the repository and publishes the outcome as a read-only state
 * flow. Each accepted load call first resets the state to a loading snapshot, then a coroutine
 * replaces it with one that sets exactly one of collection, notFound or error.
 */
package tv.weltavia.app.feature.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.weltavia.app.core.catalog.describeError
import tv.weltavia.app.core.data.repository.CollectionRepository
import tv.weltavia.app.core.network.ApiException

@HiltViewModel
class CollectionDetailViewModel @Inject constructor(
    private val repo: CollectionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(CollectionDetailState())
    val state: StateFlow<CollectionDetailState> = _state.asStateFlow()

    /**
     * Last requested id; it starts at 0, so a first load(0) without force returns early and leaves
     * the default loading state.
     */
    private var id: Long = 0L

    fun load(id: Long, force: Boolean = false) {
        // A repeat call for the same id does nothing unless force is true.
        if (!force && this.id == id) return
        this.id = id
        _state.value = CollectionDetailState(loading = true)
        viewModelScope.launch {
            _state.value = try {
                val collection = repo.detail(id)
                if (collection == null) CollectionDetailState(loading = false, notFound = true)
                else CollectionDetailState(loading = false, collection = collection)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope does not become an error state.
                throw e
            } catch (e: ApiException) {
                // A not-found API error is shown the same way as a null result from the
                // repository.
                if (e.isContentNotFound) CollectionDetailState(loading = false, notFound = true)
                else CollectionDetailState(loading = false, error = describeError(e))
            } catch (e: Exception) {
                CollectionDetailState(loading = false, error = describeError(e))
            }
        }
    }
}
