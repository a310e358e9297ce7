/*
 * Renders the pinned words from DiscoverState as a wrapping row of chips. Each chip logs a
 * navigation event and then searches for its word. The row recomposes when the discover value
 * changes. Each chip's click handler is cached in the composer and rebuilt only when the tracker
 * instance, the word or onSearch changes. Every chip here is passed highlight true and editing
 * false, unlike the history chips.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.navigation

internal class PinnedWordsItem(
    private val discover: State<DiscoverState>,
    private val tracker: Tracker,
    private val onSearch: (String) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the change flags show nothing that needs re-running and the composer allows
        // skipping, the item is skipped and the old row is kept.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(
            14587515,
            changed,
            -1,
            "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:216)"
        )
        // Adds 8dp above and below on top of the page margin. Chips are spaced 8dp apart, both
        // along a line and between wrapped lines.
        FlowRow(
            Modifier.padding(
                horizontal = CbTheme.spacing.pageHorizontal,
                vertical = 8.dp
            ),
            Arrangement.spacedBy(8.dp),
            Arrangement.spacedBy(8.dp),
            0,
            0,
            null,
            rememberComposableLambda(1125558518, true, { flowRowScope: FlowRowScope, composer: Composer, changed: Int ->
                if (changed and 0x11 == 0x10 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return@rememberComposableLambda
                }
                if (isTraceInProgress()) traceEventStart(
                    1125558518,
                    changed,
                    -1,
                    "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:221)"
                )
                // Chips follow the list order, and an empty pinned list leaves an empty row.
                discover.value.pinned.forEach { w ->
                    composer.startReplaceGroup(1808381485)
                    // These three are exactly what the handler captures, so a change to any one of
                    // them rebuilds it. Composer.Empty covers the first composition.
                    val invalid = composer.changedInstance(tracker) or composer.changed(w) or composer.changed(onSearch)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        // The event is recorded before onSearch runs. Its search:pinned tag
                        // differs from the search:hot tag used by HotWordClick, so the two sources
                        // are recorded separately.
                        onClick = { navigation(tracker, "search:pinned", w, "search"); onSearch(w) }
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceGroup()
                    // highlight and editing are fixed here rather than read from state, so pinned
                    // chips look the same in every mode.
                    WordChip(
                        w,
                        highlight = true,
                        editing = false,
                        onClick = onClick as () -> Unit,
                        composer,
                        48,
                        4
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
