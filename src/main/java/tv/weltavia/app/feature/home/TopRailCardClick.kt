package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.itemClick

/**
 * Click on a Top-rail card: track it, then open the detail screen by id.
 */
internal class TopRailCardClick(
    private val tracker: Tracker,
    private val track: TrackItem,
    private val navigator: AppNavigator,
    private val card: MediaCard,
) : () -> Unit {
    override fun invoke() {
        // The click is tracked before navigating; if itemClick throws, the detail screen is not
        // opened.
        tracker.itemClick(track)
        navigator.navigate(Routes.detail(card.id))
    }
}
