/*
 * Lazy-list slot that draws the home banner from a fixed NavBlock. The LazyItemScope argument is
 * not passed on.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/** 首页列表中的横幅项。 */
internal class HomeBannerSlot(
    private val banner: NavBlock,
    private val exposure: ExposureRegistry,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HomeBanner(banner, exposure)
    }
}
