package tv.weltavia.app.feature.collection

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.model.CollectionCard

/**
 * Renders the collection card at [index] as a row; a click opens it by id and title.
 */
internal class CollectionItemContent(
    private val items: List<CollectionCard>,
    private val open: (Long, String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be within items; the click captures this card, not whatever later sits at
        // that index.
        val card = items[index]
        CollectionRow(card, { open(card.id, card.title) })
    }
}
