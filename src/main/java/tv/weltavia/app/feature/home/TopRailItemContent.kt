/*
 * Renders one Top-rail card in a lazy list. For the card at the given index it builds a tracking
 * record tied to this floor's section, attaches exposure tracking through a modifier, and passes a
 * click handler that logs the click before opening the detail screen.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.TrackSection
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.trackItemExposure

/**
 * `itemContent` for the Top-rail list: one [TopRankCard] per card, ranked from 1,
 * with exposure and click tracking.
 */
internal class TopRailItemContent(
    private val items: List<MediaCard>,
    private val block: NavBlock,
    private val tracker: Tracker,
    private val exposure: ExposureRegistry,
    private val navigator: AppNavigator,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val card = items[index]
        val track = TrackItem(
            id = card.id, name = card.title, pageKey = "index",
            section = TrackSection.block(block.id),
        )
        val itemMod = Modifier.trackItemExposure(tracker, exposure, track)
        // The handler is kept across recompositions and rebuilt only when one of these four keys
        // differs from its last value.
        val open = remember(tracker, track, navigator, card) {
            TopRailCardClick(tracker, track, navigator, card)
        }
        // Ranks count from 1, so index 0 shows rank 1.
        TopRankCard(rank = index + 1, card = card, modifier = itemMod, onClick = open)
    }
}
