/*
 * Renders one episode cell of a lazy row for a given index. The index picks the EpisodeRef, and id
 * matches mark it as the current or resume episode. A click handler passes that episode back to
 * onSelect. The expanded flag sets the cell's size.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.model.EpisodeRef

internal class EpisodeRowItemsLambda3(private val items: List<EpisodeRef>, private val episodeKind: String, private val currentId: Long?, private val resumeId: Long?, private val onSelect: (EpisodeRef) -> Unit, private val expanded: Boolean) :
    Function4<LazyItemScope, Int, Composer, Int, Unit> {
    @Composable
    override fun invoke(item: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val ep = items[index]
        // A null id never matches, so when there is no current episode no cell is flagged.
        val isCurrent = currentId != null && ep.id == currentId
        val isResume = resumeId != null && ep.id == resumeId
        // Keyed on onSelect and ep, the same click lambda survives recompositions until either
        // changes.
        val onClickLatest = androidx.compose.runtime.remember(onSelect, ep) {
            { onSelect(ep) }
        }
        // Cell size depends on whether the row is shown in the wider layout.
        val cellW = if (expanded) {
            // For example, an expanded row gives 112×56 dp cells; otherwise cells are 56×48 dp.
            112.dp
        } else {
            56.dp
        }
        val cellH = if (expanded) {
            56.dp
        } else {
            48.dp
        }
        EpisodeCell(
            ep = ep, index = index, episodeKind = episodeKind,
            isCurrent = isCurrent, isResume = isResume,
            onClick = onClickLatest,
            modifier = Modifier
                .width(cellW)
                .height(cellH),
            allowUnreleasedPlayback = false
        )
    }
}
