/*
 * Renders one ad-floor entry by index. It hands the item, the shared ad tracker and the exposure
 * registry to TrackedAdCard in landscape orientation.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.catalog.TrackedAdCard
import tv.weltavia.app.core.designsystem.component.CardOrientation
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/** 广告楼层的单项内容：横向广告卡，宽 260dp。 */
class AdFloorItemContent(
    private val items: List<AdItem>,
    private val ad: AdTrack,
    private val exposure: ExposureRegistry,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexing throws on an out-of-range index, just as the key and content-type lambdas built
        // over the same list do.
        val item = items[index]
        TrackedAdCard(item, ad, exposure, Modifier.width(260.dp), CardOrientation.Landscape)
    }
}
