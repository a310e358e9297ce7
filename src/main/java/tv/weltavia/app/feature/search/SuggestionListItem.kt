/*
 * Fills a lazy list with search suggestions: a first row that searches for the current input, then
 * one keyed row per suggested title. Suggestion rows record a click that carries the input, then
 * open that title's detail route. The input row only calls onSearch and records nothing.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.remember
import tv.weltavia.app.core.model.SuggestItem
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.itemClick

// A row that searches for the typed input, followed by one row per suggested title.
internal fun LazyListScope.suggestContentItems(
    list: List<SuggestItem>,
    input: String,
    tracker: Tracker,
    navigator: AppNavigator,
    onSearch: (String) -> Unit,
) {
    // This row has no key and is emitted even when list is empty.
    item {
        SuggestRow(
            text = input,
            query = input,
            icon = Icons.Outlined.Search,
            prefix = "搜索 ",
            onClick = { onSearch(input) },
        )
    }
    items(
        items = list,
        key = { it.id },
    ) { s ->
        val onClick = remember(tracker, s, input, navigator) {
            {
                // Unlike the recommended rows, this track item carries the typed input as a fifth
                // argument.
                tracker.itemClick(TrackItem(s.id, s.title, "search", "search", input))
                navigator.navigate(Routes.detail(s.id))
            }
        }
        SuggestRow(
            text = s.title,
            query = input,
            icon = Icons.Outlined.Movie,
            onClick = onClick,
        )
    }
}
