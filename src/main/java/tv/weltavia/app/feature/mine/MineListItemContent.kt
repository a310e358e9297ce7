/*
 * Renders one row of the mine list for a lazy list index: it looks up the item in items and reads
 * type, removable and removing from state. It builds a tracking item, a click handler that records
 * the click and navigates, and a remove handler that only puts the item into confirm. Removable
 * lists wrap the row in SwipeRow, and all other lists use a Box; both carry exposure tracking.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/**
 * 列表中每一行的内容：可删除时用 SwipeRow 包裹，否则放在普通 Box 中；两者都带曝光埋点。
 * [state] 与 [confirm] 以引用持有，每次读取都取最新值。
 */
class MineListItemContent(
    private val items: List<MineListItem>,
    private val tracker: Tracker,
    private val navigator: AppNavigator,
    private val state: State<MineListUiState>,
    private val registry: ExposureRegistry,
    private val confirm: MutableState<MineListItem?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // The tracking label is "continue" for the Continue type and "list" for every other type.
        val trackItem = TrackItem(item.card.id, item.card.title, "mine-type", state.value.type.let { uiType ->
            when (uiType) {
                MineListType.Continue -> "continue"
                else -> "list"
            }
        })
        val onClickRaw: () -> Unit = {
            tracker.itemClick(trackItem)
            navigator.navigate(when (state.value.type) {
                MineListType.Continue -> Routes.detailWithPlay(item.card.id, item.watch?.episodeId)
                // list
                else -> Routes.detail(item.card.id, item.watch?.episodeId)
            })
        }
        val handleRemove: () -> Unit = {
            confirm.value = item
        }
        when (state.value.removable) {
            true -> SwipeRow(handleRemove, Modifier.trackItemExposure(tracker, registry, trackItem)) {
                // The row shows as removing when its card id is in the removing set of state.
                MineListRow(item, state.value.type, state.value.removing.contains(item.card.id), onClickRaw, {
                    confirm.value = item
                })
            }
            else -> Box(modifier = Modifier.trackItemExposure(tracker, registry, trackItem), contentAlignment = Alignment.TopStart, content = {
                MineListRow(item, state.value.type, false, onClickRaw, null)
            })
        }
    }
}
