/*
 * Click handler for a media card: it reports the click with the given track data, then navigates
 * to the detail route.
 */
package tv.weltavia.app.feature.search

import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.itemClick

// 卡片点击
internal class ItemClick(
    private val tracker: Tracker,
    private val track: TrackItem,
    private val navigator: AppNavigator,
    private val card: MediaCard
) : Function0<Unit> {
    override fun invoke() {
        itemClick(tracker, track)
        // The route comes only from card.id. The track data goes to the tracker unchanged and has
        // no effect on where navigation leads.
        navigator.navigate(Routes.detail(card.id))
    }
}
