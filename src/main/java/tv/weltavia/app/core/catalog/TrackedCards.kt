/*
 * Wraps the design-system movie and ad cards so that each one reports exposure or impression to a
 * tracker supplied by rememberTracker and sends a tracking event on click. Both composables share
 * the caller's ExposureRegistry and navigate through the LocalAppNavigator, and each click event
 * is logged before any navigation runs.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import tv.weltavia.app.core.designsystem.component.AdCard
import tv.weltavia.app.core.designsystem.component.CardOrientation
import tv.weltavia.app.core.designsystem.component.MovieCard
import tv.weltavia.app.core.designsystem.component.cbClickable
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.adClick
import tv.weltavia.app.core.tracking.itemClick
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackAdImpression
import tv.weltavia.app.core.tracking.compose.trackItemExposure

/**
 * 노출·클릭을 트래킹하는 카드.
 * [onOverride] 가 있으면 클릭 시 기본 상세 화면 이동 대신 호출된다.
 */
@Composable
fun TrackedMovieCard(
    card: MediaCard,
    track: TrackItem,
    exposure: ExposureRegistry,
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
    onOverride: (() -> Unit)? = null,
) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    MovieCard(
        card = card,
        modifier = modifier
            .trackItemExposure(tracker, exposure, track)
            .clip(RoundedCornerShape(CbRadius.md))
            .cbClickable {
                tracker.itemClick(track)
                // The invoke returns Unit whenever onOverride is set, so the elvis branch
                // navigates to the detail route only when onOverride is null.
                onOverride?.invoke() ?: navigator.navigate(Routes.detail(card.id))
            },
        orientation = orientation,
    )
}

/**
 * Same pattern for ads: impression tracking receives a one-element list holding this item's id,
 * and a click logs the ad with that id before opening item.link.
 */
@Composable
fun TrackedAdCard(
    item: AdItem,
    ad: AdTrack,
    exposure: ExposureRegistry,
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    AdCard(
        item = item,
        modifier = modifier.trackAdImpression(tracker, exposure, ad, listOf(item.id)),
        orientation = orientation,
        onClick = {
            tracker.adClick(ad, item.id)
            navigator.openLink(item.link)
        },
    )
}
