/*
 * Lists the names of the playback lines as chips, highlights the one at lineIndex and forwards a
 * selection to the view model's switchLine.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.weltavia.app.feature.detail.ui.LineChips

/** 线路切换 chips：[state] 变则重组。 */
internal class WideDetailLineChips(
    private val state: DetailUiState,
    private val viewModel: DetailViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // A bound reference remembered per viewModel, so the callback stays stable.
        val onSelect = remember(viewModel) { viewModel::switchLine }
        LineChips(state.lines.map { it.name }, state.lineIndex, onSelect)
    }
}
