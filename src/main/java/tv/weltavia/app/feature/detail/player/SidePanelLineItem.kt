/*
 * Draws one selectable row for a playback line in a lazy list, and tapping it switches line
 * through actions and then closes the panel.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.player.PlayLine
import tv.weltavia.app.feature.detail.DetailUiState

/** 线路 item{}：每条线路一行单选 [PanelOption]。 */
@Composable
fun LazyItemScope.SidePanelLineItem(
    items: List<Any?>,
    index: Int,
    ui: DetailUiState,
    actions: PlayerActions,
    onClose: () -> Unit,
) {
    // The cast throws if the list holds anything other than a PlayLine at this index.
    val line = items[index] as PlayLine
    // Selection compares list position with ui.lineIndex, so the list order must match the indexes
    // that onLine expects.
    PanelOption(
        label = line.name,
        selected = index == ui.lineIndex,
    ) { actions.onLine(index); onClose() }
}
