/*
 * Renders one rail-row entry by index and chooses the card by the item's runtime type. Media and
 * ad cards share the row's width and orientation. Media cards are tracked under a section built
 * from the block id, and ads are reported through the data-list ad tracker.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import tv.weltavia.app.core.catalog.TrackedAdCard
import tv.weltavia.app.core.catalog.TrackedMovieCard
import tv.weltavia.app.core.designsystem.component.CardOrientation
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.CatalogItem
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.model.UnknownCatalogItem
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.TrackSection
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/** 栏目行的单项内容：按条目类型显示影片卡或广告卡，未知类型不显示。 */
class RailRowItemContent(
    private val items: List<CatalogItem>,
    private val block: NavBlock,
    private val exposure: ExposureRegistry,
    private val width: Dp,
    private val orientation: CardOrientation,
    private val dataListAd: AdTrack,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An UnknownCatalogItem produces no composable output, so its index still exists in the
        // row but draws nothing. For example, items [media, unknown, ad] show two cards.
        when (val item = items[index]) {
            is MediaCard -> TrackedMovieCard(
                item,
                TrackItem(item.id, item.title, "index", TrackSection.block(block.id)),
                exposure,
                Modifier.width(width),
                orientation,
            )
            is AdItem -> TrackedAdCard(
                item,
                dataListAd,
                exposure,
                Modifier.width(width),
                orientation,
            )
            is UnknownCatalogItem -> Unit
        }
    }
}
