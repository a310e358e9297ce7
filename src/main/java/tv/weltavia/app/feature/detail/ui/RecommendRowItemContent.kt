/*
 * Shows the card at the given index as a 112dp-wide portrait movie card, with exposure tracking on
 * its modifier and a click lambda; one TrackItem is built per call and used for both the exposure
 * and the click event.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.CardOrientation
import tv.weltavia.app.core.designsystem.component.MovieCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.itemClick
import tv.weltavia.app.core.tracking.compose.trackItemExposure

/**
 * 「猜你喜欢」行中的单张卡片：整卡曝光埋点 + 点击回调。
 */
@Composable
fun RecommendRowItemContent(
    items: List<MediaCard>,
    index: Int,
    tracker: Tracker,
    registry: ExposureRegistry,
    onClick: (MediaCard) -> Unit,
) {
    // Throws if index is outside the bounds of items.
    val card = items[index]
    // Built from the card's id and title plus two fixed labels.
    val item = TrackItem(card.id, card.title, "movie-detail-id", "recommend")
    MovieCard(
        card,
        Modifier.width(112.dp).trackItemExposure(tracker, registry, item),
        CardOrientation.Portrait,
        remember(tracker, item, onClick, card) {
            {
                // The click is reported before the caller's handler runs.
                tracker.itemClick(item)
                onClick(card)
            }
        },
    )
}
