/*
 * Builds one continue-watching entry. It wraps the card's id and title in a TrackItem and attaches
 * exposure tracking to the modifier. On click it first reports the click, then navigates to the
 * detail route with the card's id and watched episode id.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/** 继续观看栏的单项内容：上报曝光，点击后上报并跳转详情页续播。 */
class ContinueRailItemContent(
    private val items: List<HistoryCard>,
    private val tracker: Tracker,
    private val exposure: ExposureRegistry,
    private val navigator: AppNavigator,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val card = items[index]
        // The same TrackItem instance feeds both the exposure modifier and the click report, so
        // both events carry identical fields.
        val tItem = TrackItem(card.id, card.title, "index", "continue")
        val exposedModifier = Modifier.trackItemExposure(tracker, exposure, tItem)
        val onClick: () -> Unit = {
            tracker.itemClick(tItem)
            navigator.navigate(Routes.detailWithPlay(card.id, card.watch.episodeId))
        }
        ContinueCard(card, PortraitRailWidth, exposedModifier, onClick)
    }
}
