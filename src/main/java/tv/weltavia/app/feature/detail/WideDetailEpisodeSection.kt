/*
 * Draws the episode section header. Its subtitle summarises the episode count, kind and update
 * status, and its "view all" action sets a shared flag.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.feature.detail.ui.SectionTitle
import tv.weltavia.app.feature.detail.ui.episodeSummary

/** 选集区标题：detail/showEpisodes 变则重组。 */
internal class WideDetailEpisodeSection(
    private val detail: MovieDetail,
    private val showEpisodes: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val summary = episodeSummary(detail.episodes.size, detail.episodeKind, detail.updateStatus)
        // Without remember keys, the lambda keeps the showEpisodes state captured in the first
        // composition. It only ever sets that state to true.
        val onViewAll = remember { { showEpisodes.value = true } }
        SectionTitle(title = "选集", subtitle = summary, actionLabel = "全部", onClick = onViewAll)
    }
}
