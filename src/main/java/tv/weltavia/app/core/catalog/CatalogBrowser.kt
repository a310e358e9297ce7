/*
 * Renders a filterable, pull-to-refresh grid of catalog items. The stateful overload collects
 * paging state, filter dimensions and the current selection from CatalogViewModel. It then
 * forwards them, along with the view model's select, clear and refresh functions, to the stateless
 * overload. The stateless overload places the filter header as a full-width grid item and overlays
 * a sticky summary bar at the top once the grid has scrolled. ResultCountLine closes the header
 * with a divider, the total count and an optional reset button.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry

/**
 * 共用的可筛选网格浏览：PullToRefreshBox 包网格 + 吸顶对齐的筛选面板 + 滚后吸顶摘要条 + loading/error。
 * 不含 Scaffold/搜索框/选源 chip——那些留给 Screen。
 */
@Composable
fun CatalogBrowser(
    viewModel: CatalogViewModel,
    pageKey: String,
    modifier: Modifier = Modifier,
    gridState: LazyGridState = rememberLazyGridState(),
    exposure: ExposureRegistry = rememberExposureRegistry(),
    section: String = "list",
) {
    // These collections are lifecycle-aware, so they pause while the lifecycle is below STARTED;
    // each new value recomposes this function.
    val paging by viewModel.paging.state.collectAsStateWithLifecycle()
    val dims by viewModel.dims.collectAsStateWithLifecycle()
    val selection by viewModel.selection.collectAsStateWithLifecycle()
    // Both the paging snapshot and the paging object itself are passed: the snapshot drives
    // rendering, while the object supplies loadMore, refresh and retryAppend.
    CatalogBrowser(
        state = paging,
        dims = dims,
        selection = selection,
        onSelect = viewModel::select,
        onClear = viewModel::clear,
        onRefresh = viewModel::refresh,
        paging = viewModel.paging,
        pageKey = pageKey,
        modifier = modifier,
        gridState = gridState,
        exposure = exposure,
        section = section,
    )
}

/** Stateless version taking hoisted state and callbacks. */
@Composable
fun CatalogBrowser(
    state: PagingState,
    dims: List<FilterDim>,
    selection: FilterSelection,
    onSelect: (String, String) -> Unit,
    onClear: () -> Unit,
    onRefresh: () -> Unit,
    paging: CatalogPaging,
    pageKey: String,
    modifier: Modifier = Modifier,
    gridState: LazyGridState = rememberLazyGridState(),
    exposure: ExposureRegistry = rememberExposureRegistry(),
    section: String = "list",
    keyword: String? = null,
    emptyMessage: String? = null,
    emptyAction: (@Composable () -> Unit)? = null,
    headerTop: @Composable (() -> Unit)? = null,
    initiallyExpanded: Boolean = true,
) {
    val scope = rememberCoroutineScope()
    // 筛选面板是否展开，跨重建保留
    var expanded by rememberSaveable { mutableStateOf(initiallyExpanded) }
    // 按 pageKey 记住列表插位广告的追踪信息
    val adTrack = remember(pageKey) { AdTrack("app_data_list", pageKey, "列表插位广告", "", "native") }
    // This is true once the first visible item index moves past 0 (for example, index 3 gives
    // true). derivedStateOf makes readers recompose only when this boolean flips, not on every
    // scroll step.
    val collapsed by remember { derivedStateOf { gridState.firstVisibleItemIndex > 0 } }
    // The indicator follows state.refreshing. A pull gesture clears the exposure registry before
    // calling onRefresh.
    PullToRefreshBox(
        isRefreshing = state.refreshing,
        onRefresh = { exposure.reset(); onRefresh() },
        modifier = modifier.fillMaxSize(),
    ) {
        // The grid's own refresh calls paging.refresh() directly, skipping the exposure reset. For
        // the empty state, caller-supplied values win. Otherwise an empty selection gets the
        // generic message with no action, and a non-empty selection gets the no-match message plus
        // a reset button wired to onClear.
        CatalogGrid(
            state = state,
            gridState = gridState,
            exposure = exposure,
            toTrack = { c -> TrackItem(c.id, c.title, pageKey, section, keyword) },
            adTrack = adTrack,
            onLoadMore = paging::loadMore,
            onRefresh = { paging.refresh() },
            onRetry = paging::retryAppend,
            modifier = Modifier.fillMaxSize(),
            emptyMessage = emptyMessage ?: if (selection.isEmpty()) "暂无内容" else "没有符合条件的影片，换个条件试试",
            emptyAction = emptyAction ?: if (selection.isEmpty()) null else {
                { TextButton(onClick = onClear) { Text("重置筛选") } }
            },
            contentPadding = PaddingValues(bottom = 24.dp),
            extra = {
                item(key = "filters", span = { GridItemSpan(maxLineSpan) }) {
                    Column {
                        // The optional headerTop sits in the same grid item as the filters, so it
                        // scrolls away with them.
                        headerTop?.invoke()
                        // 有筛选维度时：展开显示完整面板，否则显示摘要条
                        if (dims.isNotEmpty()) {
                            // Removing a chip from the summary bar clears that dimension by
                            // selecting an empty value for its key. The summary bar's expand
                            // action only flips expanded back to true.
                            if (expanded) FilterPanel(dims, selection, onSelect) else
                                FilterSummaryBar(dims, selection, onRemove = { k -> onSelect(k, "") }, onExpand = { expanded = true })
                        }
                        // The count line is drawn whether or not any dimensions exist.
                        ResultCountLine(state, selection.isEmpty(), onClear)
                    }
                }
            },
        )
        // The overlay is aligned to the top of the box and slides in from one full height above.
        // It depends only on scroll position and dimensions, not on expanded.
        AnimatedVisibility(
            visible = collapsed && dims.isNotEmpty(),
            modifier = Modifier.align(Alignment.TopCenter),
            enter = fadeIn() + slideInVertically { -it },
            exit = fadeOut() + slideOutVertically { -it },
        ) {
            // animateScrollToItem is a suspend function, so it runs in the remembered scope. The
            // trailing text appears only for a positive total: 0 gives none, and 42 gives "42 部".
            FilterSummaryBar(dims, selection, onRemove = { k -> onSelect(k, "") },
                onExpand = { expanded = true; scope.launch { gridState.animateScrollToItem(0) } },
                trailingText = state.total.takeIf { it > 0 }?.let { "$it 部" })
        }
    }
}

/** 分割线 + 计数（左）+ 重置（右，有筛选时），两端对齐。 */
@Composable
private fun ResultCountLine(state: PagingState, selectionEmpty: Boolean, onClear: () -> Unit) = Column(Modifier.fillMaxWidth()) {
    HorizontalDivider(Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal), color = CbTheme.colors.muted)
    Box(Modifier.fillMaxWidth().padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp)) {
        // The total is shown only once at least one page has loaded (page > 0). Before that, a
        // blank space stands in for it.
        Text(
            text = if (state.page > 0) "共 ${state.total} 部" else " ",
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.align(Alignment.CenterStart),
        )
        // The reset button appears only when some filter is selected, aligned opposite the count.
        if (!selectionEmpty) {
            TextButton(onClick = onClear, modifier = Modifier.align(Alignment.CenterEnd)) { Text("重置筛选") }
        }
    }
}
