/*
 * Renders the list page as a full-size LazyColumn that reads MineListUiState from stateDelegate. A
 * near-end flag, derived from the scroll state's layout info, drives paging through
 * viewModel.loadMoreIfNeeded. MineListItemContent builds each row and receives the same tracker,
 * navigator, state, registry and confirmation state. A tip row leads the list when items are
 * removable, and a loading or end footer can close it.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

@Composable
internal fun BoxScope.MineListPullToRefreshContent(
    viewModel: MineListViewModel,
    stateDelegate: State<MineListUiState>,
    tracker: Tracker,
    navigator: AppNavigator,
    registry: ExposureRegistry,
    confirmDelegate: MutableState<MineListItem?>,
) {
    val list = rememberLazyListState()
    // 触底（距末尾 4 条以内）时自动加载下一页。
    val nearEnd by remember {
        // derivedStateOf is recomputed on each layout change but only notifies readers when the
        // boolean flips.
        derivedStateOf {
            val last =
                list.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // With 30 items and last visible index 26, 26 >= 26 is true. When nothing is visible,
            // last is 0, so an empty list gives 0 >= -4, which is true.
            last >= list.layoutInfo.totalItemsCount - 4
        }
    }
    // The effect restarts on each flip and passes true or false along.
    LaunchedEffect(nearEnd) { viewModel.loadMoreIfNeeded(nearEnd) }

    val state by stateDelegate

    LazyColumn(
        modifier = Modifier.fillMaxSize().navigationBarsPadding(),
        state = list,
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        if (state.removable) {
            item(key = "tip") { RemoveTip() }
        }
        // Card ids are row keys, so they must be unique within state.items.
        itemsIndexed(items = state.items, key = { _, it -> it.card.id }) { index, _ ->
            MineListItemContent(state.items, tracker, navigator, stateDelegate, registry, confirmDelegate).invoke(this, index)
        }
        // At most one footer appears, and loadingMore takes precedence over the end hint.
        if (state.loadingMore) {
            item(key = "more") { LoadMoreHint() }
        } else if (!state.hasMore) {
            item(key = "end") { EndHint() }
        }
    }
}
