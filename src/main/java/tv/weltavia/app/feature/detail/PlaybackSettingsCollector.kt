package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Shared flow collector that publishes the combined PlaybackSettings
 *  snapshot into the detail UI state. */
internal class PlaybackSettingsCollector(
    private val viewModel: DetailViewModel,
) : FlowCollector<PlaybackSettings> {
    override suspend fun emit(value: PlaybackSettings) {
        // update may rerun this lambda on concurrent writes; only playbackSettings is replaced and
        // all other fields are kept.
        viewModel._state.update { it.copy(playbackSettings = value) }
    }
}
