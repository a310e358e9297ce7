/*
 * Draws one episode cell each time a LazyVerticalGrid invokes it with an index, using the list and
 * grid-wide state captured at construction. It finds the episode by position, gets its display
 * index from the id map, and flags whether it is the current or resume episode. It then builds a
 * remembered action that forwards the episode, and passes all of these to EpisodeCell.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.model.EpisodeRef

/**
 * A LazyVerticalGrid item body for the episode grid: renders the [EpisodeCell] for the episode at
 * the given index.
 */
internal class GridItemContent(
    private val items: List<EpisodeRef>,
    private val indexOf: Map<Long, Int>,
    private val episodeKind: String,
    private val currentId: Long?,
    private val resumeId: Long?,
    private val onSelect: (EpisodeRef) -> Unit,
    private val compilation: Boolean,
    private val cellHeight: Dp,
    private val dark: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        // items[i] throws for an index outside the list, so the grid's item count must match
        // items.size.
        val ref = items[i]
        // An episode id missing from indexOf falls back to index 0 and does not fail.
        val index = indexOf[ref.id] ?: 0
        // A null currentId marks no cell; with currentId 42, only the cell whose ref.id is 42 is
        // current, and the resume flag below works the same way.
        val isCurrent = currentId != null && ref.id == currentId
        val isResume = resumeId != null && ref.id == resumeId
        // Click handler remembered per (onSelect, episode).
        val action = remember(onSelect, ref) { EpisodeSelectAction(onSelect, ref) }
        // Compilation cells are 8.dp taller.
        EpisodeCell(
            ref,
            index,
            episodeKind,
            isCurrent,
            isResume,
            action,
            Modifier.fillMaxWidth().height(if (compilation) cellHeight + 8.dp else cellHeight),
            dark,
        )
    }
}
