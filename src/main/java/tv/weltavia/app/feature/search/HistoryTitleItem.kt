/*
 * Draws the title row of the search history section, with buttons that drive the editingHistory
 * flag. Outside editing, one icon button turns editing on. In editing, two text buttons appear:
 * one clears the history through the view model and leaves editing, the other only leaves editing.
 * The branch reads editingHistory.value, so flipping the flag recomposes this row and swaps the
 * buttons.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda

internal class HistoryTitleItem(
    private val viewModel: SearchViewModel,
    private val editingHistory: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Same skip rule as the other items: the row is skipped when nothing needs re-running and
        // the composer allows it.
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(
            1906108539,
            changed,
            -1,
            "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:232)"
        )
        val historyIcon = Icons.Outlined.History
        DiscoverTitle(
            "搜索历史",
            historyIcon,
            rememberComposableLambda(-293970375, true, { composer: Composer, changed: Int ->
                if (changed and 0x3 == 0x2 && composer.skipping) {
                    composer.skipToGroupEnd()
                    return@rememberComposableLambda
                }
                if (isTraceInProgress()) traceEventStart(
                    -293970375,
                    changed,
                    -1,
                    "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:233)"
                )
                // Each branch opens an outer replace group with its own key. Switching modes
                // therefore replaces the slot contents instead of reusing the other branch's
                // remembered handlers.
                if (editingHistory.value) {
                    composer.startReplaceGroup(-361448498)
                    composer.startReplaceGroup(1096720204)
                    // Only the view model is a key, because the clear handler captures it. A new
                    // instance must not leave a cached handler calling the old one.
                    val invalid = composer.changedInstance(viewModel)
                    var onClear = composer.rememberedValue()
                    if (invalid || onClear === Composer.Empty) {
                        // Clearing also ends editing, so after a clear the title shows the edit
                        // icon again and the chips return to search behaviour.
                        onClear = { viewModel.clearHistory(); editingHistory.value = false }
                        composer.updateRememberedValue(onClear)
                    }
                    composer.endReplaceGroup()
                    TextButton(onClear as () -> Unit, null, false, null, null, null, null, null, null, `ComposableSingletons$SearchScreenKt`.`lambda-6`, composer, 805306368, 510)
                    composer.startReplaceGroup(1096726354)
                    var onDone = composer.rememberedValue()
                    // This has no keys because the handler only writes editingHistory. It is
                    // created once for this slot and then reused.
                    if (onDone === Composer.Empty) {
                        onDone = { editingHistory.value = false }
                        composer.updateRememberedValue(onDone)
                    }
                    composer.endReplaceGroup()
                    TextButton(onDone as () -> Unit, null, false, null, null, null, null, null, null, `ComposableSingletons$SearchScreenKt`.`lambda-7`, composer, 805306374, 510)
                    composer.endReplaceGroup()
                } else {
                    composer.startReplaceGroup(-361069089)
                    composer.startReplaceGroup(1096732529)
                    // This handler is also cached with no keys. It turns editing on, which
                    // recomposes this row into the branch above.
                    var onEdit = composer.rememberedValue()
                    if (onEdit === Composer.Empty) {
                        onEdit = { editingHistory.value = true }
                        composer.updateRememberedValue(onEdit)
                    }
                    composer.endReplaceGroup()
                    IconButton(onEdit as () -> Unit, null, false, null, null, `ComposableSingletons$SearchScreenKt`.`lambda-8`, composer, 196614, 30)
                    composer.endReplaceGroup()
                }
                if (isTraceInProgress()) traceEventEnd()
            }, composer, 54),
            composer,
            0x186
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
