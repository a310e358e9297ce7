/*
 * Renders the saved search queries as a wrapping row of chips in a lazy list item, and decides on
 * each click whether a chip searches or removes itself. The row reads history and editingHistory
 * from State, so a change to either recomposes it. When the same MutableState is also given to
 * HistoryTitleItem, that title's buttons switch these chips between search and delete behaviour.
 * Each chip's click handler is cached in the composer between recompositions.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

internal class HistoryChipsItem(
    private val history: State<List<String>>,
    private val viewModel: SearchViewModel,
    private val onSearch: (String) -> Unit,
    private val editingHistory: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change flags show nothing that needs re-running and the composer allows
        // skipping, the whole item is skipped and the previous chips stay on screen.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing runs only while a trace is recording, and each start is paired with the
        // traceEventEnd at the end of the same body.
        if (isTraceInProgress()) traceEventStart(
            -790623580,
            changed,
            -1,
            "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:244)"
        )
        FlowRow(
            Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal),
            Arrangement.spacedBy(8.dp),
            Arrangement.spacedBy(8.dp),
            0,
            0,
            null,
            rememberComposableLambda(1700620895, true, { flowRowScope: FlowRowScope, composer: Composer, changed: Int ->
                if (changed and 0x11 == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return@rememberComposableLambda
                }
                if (isTraceInProgress()) traceEventStart(
                    1700620895,
                    changed,
                    -1,
                    "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:249)"
                )
                // One chip per query, in list order. An empty history leaves an empty row, and
                // duplicate queries give duplicate chips that act the same.
                history.value.forEach { q ->
                    val editing = editingHistory.value
                    composer.startReplaceGroup(1808429646)
                    // The cached handler is rebuilt when any captured input changes.
                    // editingHistory is not a key because the handler reads its value at click
                    // time.
                    val invalid = composer.changedInstance(viewModel) or composer.changed(q) or composer.changed(onSearch)
                    var onClick = composer.rememberedValue()
                    // Composer.Empty means nothing has been cached yet, as on first composition.
                    if (invalid || onClick === Composer.Empty) {
                        // Example: with editingHistory true, tapping a query calls removeHistory
                        // with it and does not search; with it false, the same tap calls onSearch
                        // with it.
                        onClick = {
                            if (editingHistory.value) viewModel.removeHistory(q)
                            else onSearch(q)
                            Unit
                        }
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    WordChip(
                        q,
                        highlight = false,
                        editing = editing,
                        onClick = onClick as () -> Unit,
                        composer,
                        0,
                        2
                    )
                }
                if (isTraceInProgress()) traceEventEnd()
            }, composer, 54),
            composer,
            0x1801B0,
            0x38
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
