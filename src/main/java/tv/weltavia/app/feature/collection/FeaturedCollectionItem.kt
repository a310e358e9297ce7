package tv.weltavia.app.feature.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.model.Collection

/**
 * Lazy list item showing the featured [collection]; a click opens it by id and title.
 */
internal class FeaturedCollectionItem(
    private val collection: Collection,
    private val open: (Long, String) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        FeaturedCollection(
            collection,
            { open(collection.id, collection.title) },
        )
    }
}
