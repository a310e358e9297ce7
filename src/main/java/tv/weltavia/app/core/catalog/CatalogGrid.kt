package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import tv.weltavia.app.core.designsystem.component.EmptyState
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.PosterGridSkeleton
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.UnknownCatalogItem
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/** 网格列数：竖版海报 3 列。 */
private const val GRID_COLUMNS = 3

/** 距末尾不足这么多项时追页。 */
private const val LOAD_MORE_THRESHOLD = 6

/** 影片与广告卡的 contentType（追页只看已载入的项）。 */
private const val CARD = "card"

/**
 * 分页结果网格：[extra]（如筛选面板）在最前，随后是首屏骨架 / 错误 / 空态或影片 + 广告卡，
 * 末尾是追页状态（加载中 / 失败重试 / 到底）。滚到距末尾 [LOAD_MORE_THRESHOLD] 项内时调 [onLoadMore]。
 */
@Composable
fun CatalogGrid(
    state: PagingState,
    gridState: LazyGridState,
    exposure: ExposureRegistry,
    toTrack: (MediaCard) -> TrackItem,
    adTrack: AdTrack,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    emptyMessage: String = "暂无内容",
    emptyAction: (@Composable () -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    extra: LazyGridScope.() -> Unit = {},
) {
    val loadMore by rememberUpdatedState(onLoadMore)
    // Read from the laid-out grid only: the item count is part of the value, so a page that still
    // leaves the end in view asks for the next one once it is laid out (an effect restarted on the
    // new items would read the previous layout and ask at once); CatalogPaging ignores calls while
    // loading, at the end or after a failure. Only a layout of the loaded items (a card or the
    // footer in view) counts: the first page's skeleton, in view or below a tall header, is no end
    // of a list, and its layout may still be the one read when that page has come.
    LaunchedEffect(gridState) {
        snapshotFlow {
            val layout = gridState.layoutInfo
            val last = layout.visibleItemsInfo.lastOrNull()?.index ?: -1
            layout.totalItemsCount.takeIf {
                it > 0 && last >= it - LOAD_MORE_THRESHOLD &&
                    layout.visibleItemsInfo.any { item -> item.contentType == CARD || item.key == "footer" }
            }
        }
            .distinctUntilChanged()
            .filterNotNull()
            .collect { loadMore() }
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(GRID_COLUMNS),
        modifier = modifier,
        state = gridState,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        extra()
        when {
            state.initialLoading -> item(key = "loading", span = { GridItemSpan(maxLineSpan) }) {
                PosterGridSkeleton(Modifier.padding(top = 8.dp))
            }
            // A failed first page is retried by reloading page 1.
            state.error != null -> item(key = "error", span = { GridItemSpan(maxLineSpan) }) {
                ErrorState(state.error, onRetry = onRefresh)
            }
            state.isEmpty -> item(key = "empty", span = { GridItemSpan(maxLineSpan) }) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    EmptyState(emptyMessage)
                    emptyAction?.invoke()
                }
            }
            else -> {
                // Movie and ad ids may collide, so each kind gets its own key prefix; an ad id may
                // repeat, so its key also carries the index.
                itemsIndexed(
                    state.items,
                    key = { i, item ->
                        when (item) {
                            is MediaCard -> "m${item.id}"
                            is AdItem -> "a${item.id}-$i"
                            is UnknownCatalogItem -> "u$i"
                        }
                    },
                    contentType = { _, _ -> CARD },
                ) { i, item ->
                    val cell = cellModifier(i, GRID_COLUMNS, CbTheme.spacing.pageHorizontal, CbTheme.spacing.cardGap)
                    when (item) {
                        is MediaCard -> TrackedMovieCard(item, toTrack(item), exposure, cell)
                        is AdItem -> TrackedAdCard(item, adTrack, exposure, cell)
                        is UnknownCatalogItem -> Unit
                    }
                }
                item(key = "footer", span = { GridItemSpan(maxLineSpan) }) {
                    Box(Modifier.fillMaxWidth().height(48.dp), contentAlignment = Alignment.Center) {
                        when {
                            state.appending -> CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = CbTheme.colors.primary,
                                strokeWidth = 2.dp,
                            )
                            state.appendError != null -> TextButton(onClick = onRetry, content = CatalogGridRetryLabel)
                            !state.hasMore && state.items.isNotEmpty() -> Text(
                                "— 没有更多了 —",
                                color = CbTheme.colors.foregroundSoft,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Padding for the cell at [index] of a [columns]-column grid that has no horizontal padding or
 * spacing of its own: the outer cells keep [edge] to the screen sides, neighbours are [gap] apart,
 * and every cell is left with the same width.
 */
fun cellModifier(index: Int, columns: Int, edge: Dp, gap: Dp): Modifier {
    val column = index % columns
    // Each cell gives up an equal share of the total horizontal padding.
    val share = (edge * 2 + gap * (columns - 1)) / columns
    val start = edge + (gap - share) * column
    return Modifier.padding(start = start, end = share - start)
}
