/*
 * Holds the immutable UI snapshot for the collections screen: first-load and refresh flags, the
 * current collection, and the paged history list with its append progress and error latch.
 */
package tv.weltavia.app.feature.collection

import tv.weltavia.app.core.model.Collection
import tv.weltavia.app.core.model.CollectionCard

/**
 * The defaults describe a first load in progress with nothing fetched, and page 0 means no history
 * page has loaded yet.
 */
data class CollectionsState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
    val current: Collection? = null,
    // The paginated history (the current collection excluded client-side).
    val items: List<CollectionCard> = emptyList(),
    val page: Int = 0,
    val hasMore: Boolean = false,
    val appending: Boolean = false,
    val appendError: Boolean = false,
)
