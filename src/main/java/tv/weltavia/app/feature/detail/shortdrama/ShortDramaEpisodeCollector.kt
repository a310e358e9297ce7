/*
 * Collects page indices from a flow, maps each one to an episode, and asks the view model to
 * select that episode when it is not already the current one.
 */
package tv.weltavia.app.feature.detail.shortdrama

import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.feature.detail.DetailViewModel

/** 只在真正切集时触发播放；currentEpisodeId 已是目标集时跳过，避免重启同集。 */
private class ShortDramaEpisodeCollector(
    private val episodes: List<EpisodeRef>,
    private val vm: DetailViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // An index outside the episode list is ignored, so no selection happens.
        val target = episodes.getOrNull(value) ?: return
        if (target.id != vm.state.value.currentEpisodeId) {
            vm.selectEpisode(target.id, true)
        }
    }
}
