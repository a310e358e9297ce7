/*
 * Renders the full listing for one block: the view model is bound to the block id, and its
 * metadata, current order, dims, selection and paging state are collected as Compose state. Until
 * metadata finishes loading a poster skeleton shows; an error shows a retry that binds again with
 * force set. Otherwise optional order tabs sit above a CatalogBrowser that gets the paging state
 * and the view model's callbacks. Tab clicks and the search icon log a navigation event before
 * acting.
 */
package tv.weltavia.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Tab
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.catalog.BrowseTopBar
import tv.weltavia.app.core.catalog.CatalogBrowser
import tv.weltavia.app.core.catalog.TopBarIcon
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.PosterGridSkeleton
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.tracking.navigation
import tv.weltavia.app.core.tracking.compose.TrackPageView
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker

private const val LIST_PAGE_SIZE = 22

/** 区块全量列表：返回 + 标题 + 搜索，按 order tab 切换(单 order 时隐藏 tab). */
@Composable
fun BlockListScreen(
    blockId: Long,
    initialOrder: String,
    model: BlockListViewModel = hiltViewModel(),
) {
    // Keyed on blockId alone, so a new blockId binds again, while a change to initialOrder alone
    // does not.
    LaunchedEffect(blockId) { model.bind(blockId, initialOrder) }
    val nav = LocalAppNavigator.current
    val tracker = rememberTracker()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED.
    val meta by model.meta.collectAsStateWithLifecycle()
    val order by model.order.collectAsStateWithLifecycle()
    val dims by model.dims.collectAsStateWithLifecycle()
    val selection by model.selection.collectAsStateWithLifecycle()
    val pagingState by model.paging.state.collectAsStateWithLifecycle()
    // The registry is obtained with the current order as its argument.
    val exposure = rememberExposureRegistry(order)
    TrackPageView("list-id", meta.name)
    Column(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        // An empty name becomes a single space, so the bar still gets a non-empty title.
        BrowseTopBar(title = meta.name.ifEmpty { " " }, onBack = nav::back) {
            TopBarIcon(Icons.Outlined.Search, "搜索") {
                tracker.navigation("list:search", "搜索", "list-id"); nav.navigate(Routes.search())
            }
        }
        when {
            // Loading is checked first, so an error is not shown while a load is in progress.
            meta.loading -> PosterGridSkeleton(modifier = Modifier.padding(top = 12.dp), rows = 4)
            // meta is a delegated local and can't be smart-cast, so the elvis supplies a non-null
            // String.
            meta.error != null -> ErrorState(meta.error ?: "", onRetry = { model.bind(blockId, initialOrder, force = true) })
            else -> {
                if (meta.orders.size > 1) {
                    // When the current order is not in the list, indexOfFirst gives -1 and this
                    // becomes 0. For orders [hot, new] with order "x", the first tab is
                    // highlighted.
                    val idx = meta.orders.indexOfFirst { it.code == order }.coerceAtLeast(0)
                    PrimaryScrollableTabRow(selectedTabIndex = idx, containerColor = CbTheme.colors.background,
                        contentColor = CbTheme.colors.primary, edgePadding = CbTheme.spacing.pageHorizontal,
                        indicator = { TabRowDefaults.PrimaryIndicator(Modifier.tabIndicatorOffset(idx, matchContentSize = true), width = 20.dp, color = CbTheme.colors.primary) },
                        divider = {}) {
                        meta.orders.forEachIndexed { i, o ->
                            val selected = i == idx
                            // The event is logged with the order code before the view model
                            // switches order.
                            Tab(selected = selected, onClick = { tracker.navigation("list:order:${o.code}", o.name, "list-id"); model.selectOrder(o.code) },
                                text = { Text(o.name, style = CbTheme.typography.body2, fontWeight = if (selected) FontWeight.Medium else FontWeight.Normal) })
                        }
                    }
                }
                // weight(1f) gives the browser the height left under the top bar and any tab row.
                Box(Modifier.weight(1f)) {
                    CatalogBrowser(pagingState, dims, selection, model::select, model::clear, model::refresh, model.paging,
                        pageKey = "list-id", exposure = exposure)
                }
            }
        }
    }
}
