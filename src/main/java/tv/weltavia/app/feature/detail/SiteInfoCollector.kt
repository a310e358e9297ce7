package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import tv.weltavia.app.core.model.SiteInfo

/** Flow collector that, on each site info update, mirrors which
 *  engagement channels the active backend supports into UI state. */
internal class SiteInfoCollector(
    private val viewModel: DetailViewModel,
) : FlowCollector<SiteInfo> {
    /**
     * Both flags are re-read from siteConfig on every emission, so each site info update refreshes
     * them; other state fields are kept.
     */
    override suspend fun emit(value: SiteInfo) {
        viewModel._state.update {
            it.copy(
                danmakuSupported = viewModel.siteConfig.isFeatureEnabled("danmaku"),
                commentSupported = viewModel.siteConfig.isFeatureEnabled("comment"),
            )
        }
    }
}
