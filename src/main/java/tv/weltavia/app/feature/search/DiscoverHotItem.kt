package tv.weltavia.app.feature.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.navigation

// Hot search words, ranked from 1; a click runs a search for the word.
internal fun LazyListScope.HotList(
    items: List<String>,
    tracker: Tracker,
    onSearch: (String) -> Unit,
) {
    // Keys are the words themselves, so the list must not hold the same word twice; Compose
    // rejects duplicate keys.
    itemsIndexed(
        items = items,
        key = { _, word -> word },
    ) { index, word ->
        val onClick = remember(tracker, word, onSearch) {
            { tracker.discoverSearchClick(word); onSearch(word) }
        }
        // index is zero-based; the first word shows rank 1.
        HotRow(index + 1, word, onClick = onClick)
    }
}

// A hot-word tap is tracked as navigation from the hot list, named by the word itself.
private fun Tracker.discoverSearchClick(word: String) = navigation("search:hot", word, "search")
