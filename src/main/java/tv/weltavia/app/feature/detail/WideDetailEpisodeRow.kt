/*
 * Shows a movie's episode list as a lazy-list item. It marks the current episode from the UI state
 * and any cross-resume episode as selected, and passes a tapped episode's id to the view model.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.feature.detail.ui.EpisodeRow

/** 选集行：detail.episodes/episodeKind/currentEpisodeId 变则重组。 */
internal class WideDetailEpisodeRow(
    private val detail: MovieDetail,
    private val state: DetailUiState,
    private val viewModel: DetailViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per viewModel, so the select callback keeps one instance across
        // recompositions. Only the tapped episode's id reaches selectEpisode.
        val onEpisode = remember(viewModel) { { ep: EpisodeRef -> viewModel.selectEpisode(ep.id) } }
        // selectedId is null when there is no crossResume.
        EpisodeRow(
            episodes = detail.episodes,
            episodeKind = detail.episodeKind,
            currentId = state.currentEpisodeId,
            selectedId = state.crossResume?.episodeId,
            onSelect = onEpisode,
        )
    }
}
