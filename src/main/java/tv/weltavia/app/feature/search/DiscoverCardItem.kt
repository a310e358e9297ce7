/*
 * Adds one ranked row per recommended card to a lazy list. Each row builds a tracking item for its
 * card, attaches exposure tracking through the row's modifier, and on click records the click
 * before opening the card's detail route.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

// Recommended titles, ranked from 1, with exposure tracking; a click opens the detail page.
internal fun LazyListScope.RecommendList(
    items: List<MediaCard>,
    tracker: Tracker,
    exposure: ExposureRegistry,
    navigator: AppNavigator,
) {
    // Keys are card ids, so ids must be unique within items, since a duplicate key makes the lazy
    // list throw.
    itemsIndexed(
        items = items,
        key = { _, card -> card.id },
    ) { index, m ->
        val item = TrackItem(m.id, m.title, "search", "search")
        val onClick = remember(tracker, item, navigator, m) {
            {
                tracker.itemClick(item)
                navigator.navigate(Routes.detail(m.id))
            }
        }
        // Rank is index plus one. The subtitle joins only the non-null category, year and update
        // status with " · ", so a card with only a year shows just the year.
        HotRow(
            index + 1,
            m.title,
            Modifier.trackItemExposure(tracker, exposure, item),
            listOfNotNull(m.category, m.year, m.updateStatus).joinToString(" · "),
            onClick,
        )
    }
}
