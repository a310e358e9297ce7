/*
 * Immutable screen snapshot for one collection; a fresh instance starts in the loading state.
 */
package tv.weltavia.app.feature.collection

import tv.weltavia.app.core.model.Collection

data class CollectionDetailState(
    val loading: Boolean = true,
    val error: String? = null,
    val notFound: Boolean = false,
    val collection: Collection? = null,
)
