/*
 * Renders the collections browse screen from `CollectionsViewModel` state. The body is a skeleton,
 * a full-screen error, an empty message or a lazy list, chosen in that order. The list can hold a
 * featured card, a header, one row per collection card and a footer that reports append status. A
 * snapshot flow over the list layout calls `loadMore` or `retryAppend` when scrolling nears the
 * end. Every tap on a collection goes through one shared `open` lambda, which logs a navigation
 * event and then navigates to that collection's route.
 */
package tv.weltavia.app.feature.collection

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import tv.weltavia.app.core.catalog.BrowseTopBar
import tv.weltavia.app.core.catalog.TopBarIcon
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.EmptyState
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.component.SkeletonBox
import tv.weltavia.app.core.designsystem.component.cbClickable
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.navigation
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.TrackPageView

// 片单列表：一条精选大卡 + 卡片式片单列表。
private const val COLLECTION_PAGE_SIZE = 12

/**
 * Entry composable for the screen; the view model comes from Hilt by default, so a caller can pass
 * another instance, for example in a preview or a test.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CollectionsScreen(model: CollectionsViewModel = hiltViewModel()) {
    // State is collected with lifecycle awareness, so updates stop arriving while the screen is
    // below the started state and resume with the latest value afterwards.
    val state by model.state.collectAsStateWithLifecycle()
    val navigator = LocalAppNavigator.current
    val tracker = rememberTracker()
    // The same list state feeds both the `LazyColumn` and the paging effect; keying
    // `LaunchedEffect` on it means the collector starts once and keeps running across
    // recompositions.
    val listState = rememberLazyListState()
    TrackPageView("collections", "片单")

    // 滚动接近底部时加载更多。
    LaunchedEffect(listState) {
        // The block re-runs whenever the layout info it reads changes and yields true near the
        // end. `distinctUntilChanged` plus `filter` let only a false-to-true edge reach `collect`,
        // so resting at the bottom does not fire repeated loads. The user has to scroll away, or
        // the list has to grow, before it fires again. The branch reads the live view-model value
        // at emission time.
        snapshotFlow {
            val layout = listState.layoutInfo
            val last = layout.visibleItemsInfo.lastOrNull()?.index ?: -1
            // `totalItemsCount` includes the featured card, header and footer. With 12 rows that
            // is 15 items, so reaching index 12 gives 12 >= 12 and triggers a load. The `> 0`
            // guard matters for an empty layout: `last` is -1 and -1 >= -3 would otherwise be
            // true.
            last >= layout.totalItemsCount - 3 && layout.totalItemsCount > 0
        }
            .distinctUntilChanged()
            .filter { it }
            // After a failed append, pulling up again is the retry the footer asks for.
            .collect { if (model.state.value.appendError) model.retryAppend() else model.loadMore() }
    }
    // One snapshot of the items is used for the emptiness checks, the header, the footer
    // conditions and the index-based row lookup, so they all agree within a frame. The `open`
    // lambda below is remembered on tracker and navigator, so rows get a stable callback.
    val items = state.items

    // 点击片单 → 打开片单详情。
    val open: (Long, String) -> Unit = remember(tracker, navigator) {
        { id, title ->
            tracker.navigation("collections:item:$id", title, "collections")
            // The tracking event is sent before navigating, labelled with the collection id and
            // title and attributed to the "collections" page.
            navigator.navigate(Routes.collection(id))
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(CbTheme.colors.background),
    ) {
        // The search icon handler follows the same pattern as `open`: it logs a navigation event,
        // then navigates to the search route, and is remembered so it keeps its identity.
        BrowseTopBar(
            title = "片单",
            trailing = {
                TopBarIcon(
                    icon = Icons.Outlined.Search,
                    contentDescription = "搜索",
                    onClick = remember(tracker, navigator) {
                        { tracker.navigation("collections:search", "搜索", "collections"); navigator.navigate(Routes.search()) }
                    },
                )
            },
        )

        // The refresh indicator follows `state.refreshing`, which is separate from
        // `state.loading`. A pull calls `load(pull = true)`, while the error retry below calls
        // `load(pull = false)`, so the view model can tell the two entry points apart.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = remember(model) { { model.load(pull = true) } },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Order matters. `loading` shows the skeleton even if data is present. An error
            // replaces the list whenever there is no featured collection, whatever `items` holds.
            // Otherwise the list renders.
            when {
                state.loading -> CollectionsSkeleton()
                state.error != null && state.current == null -> ErrorState(
                    message = state.error.orEmpty(),
                    onRetry = remember(model) { { model.load(pull = false) } },
                )
                // The empty message needs both sources to be absent; a featured collection with no
                // rows still shows the list with only the featured card and the footer.
                items.isEmpty() && state.current == null -> EmptyState("暂无片单")
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    state = listState,
                    contentPadding = PaddingValues(
                        start = CbTheme.spacing.pageHorizontal,
                        top = 4.dp,
                        end = CbTheme.spacing.pageHorizontal,
                        bottom = 28.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                ) {
                    // The fixed string keys and the Long item ids are of different types, so they
                    // cannot collide. Stable keys keep the scroll position when pages are
                    // appended. Item ids must still be unique among themselves, because lazy lists
                    // reject duplicate keys.
                    state.current?.let { featured ->
                        item(key = "current") { FeaturedCollection(featured) { open(featured.id, featured.title) } }
                    }
                    // The "all collections" header appears only when there is at least one row, so
                    // a featured card on its own has no heading under it.
                    if (items.isNotEmpty()) {
                        item(key = "all-title") {
                            Text(
                                "全部片单",
                                color = CbTheme.colors.foreground,
                                style = MaterialTheme.typography.titleLarge,
                            )
                        }
                    }
                    // Rows are emitted by index over the captured `items` list, each keyed by its
                    // id so recomposition can match rows across appends.
                    items(items.size, key = { i -> items[i].id }) { i ->
                        val it = items[i]
                        CollectionRow(it) { open(it.id, it.title) }
                    }
                    // The footer item always exists, even when none of its branches renders
                    // anything, which is why it counts toward `totalItemsCount` in the paging
                    // threshold.
                    item(key = "footer") {
                        // appending wins over the error text, and the error text wins over the
                        // end-of-list text.
                        when {
                            state.appending -> Box(
                                Modifier.fillMaxWidth().aspectRatio(1.4545455f),
                            ) { SkeletonBox(Modifier.fillMaxSize(), RoundedCornerShape(CbRadius.md)) }
                            // The message invites pulling up again, which matches the `collect`
                            // branch: while `appendError` is set, the next near-end edge calls
                            // `retryAppend` instead of `loadMore`.
                            state.appendError && items.isNotEmpty() -> Box(
                                Modifier.fillMaxWidth().padding(12.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "加载失败，继续上拉重试",
                                    color = CbTheme.colors.foregroundSoft,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            // When there are no rows (featured card only), neither text shows, so
                            // a list without rows ends with an empty footer.
                            !state.hasMore && items.isNotEmpty() -> Box(
                                Modifier.fillMaxWidth().padding(12.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "已加载全部片单",
                                    color = CbTheme.colors.foregroundSoft,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

// 精选大卡：封面大图 + 渐变 + 标题/简介 + 头 5 部缩略图。
@Composable
internal fun FeaturedCollection(collection: tv.weltavia.app.core.model.Collection, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(CbTheme.colors.card)
            .cbClickable(pressedScale = 0.98f, onClick = onClick),
    ) {
        // 宽封面（16:9）+ 底部渐变到卡片底色
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f),
        ) {
            // `ifBlank` falls back to the first item's cover. For example, a blank cover with
            // items [A, B] uses A's cover, and a blank cover with no items yields null.
            PosterImage(
                url = collection.cover.ifBlank { collection.items.firstOrNull()?.cover },
                contentDescription = collection.title,
                modifier = Modifier.fillMaxSize(),
            )
            // The three colour stops are spaced evenly, so the image stays unshaded down to the
            // middle and fades into the card colour only over its lower half.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Transparent, CbTheme.colors.card),
                        ),
                    ),
            )
            // The badge reads "本期展映" and gets " · No.<code>" appended only for a non-blank code;
            // code "12" gives "本期展映 · No.12".
            Text(
                text = buildString {
                    append("本期展映")
                    if (collection.code.isNotBlank()) append(" · No.${collection.code}")
                },
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(12.dp)
                    .clip(RoundedCornerShape(50))
                    .background(CbTheme.colors.primary)
                    .padding(horizontal = 10.dp, vertical = 3.dp),
                color = CbTheme.colors.onPrimary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        Column(Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp)) {
            Text(
                collection.title,
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.titleLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (collection.intro.isNotBlank()) {
                Text(
                    collection.intro,
                    modifier = Modifier.padding(top = 4.dp),
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The thumbnail strip and the count line both depend on the collection having items; a
            // collection without items shows only the title and the intro.
            if (collection.items.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each thumbnail has weight 1 in a strip of five slots. With 3 items the two
                    // spacers keep each poster at one fifth of the width. With 7 items only five
                    // show, and `coerceAtLeast` clamps the spacer count from -2 to 0.
                    collection.items.take(5).forEach { d ->
                        PosterImage(
                            url = d.cover,
                            contentDescription = d.title,
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(3f / 4f)
                                .clip(RoundedCornerShape(CbRadius.sm)),
                        )
                    }
                    // 不足 5 部用占位撑满网格
                    repeat((5 - collection.items.size).coerceAtLeast(0)) { Spacer(Modifier.weight(1f)) }
                }
                // The count uses the full `items.size`, not the at most five thumbnails shown, so
                // seven items read "共 7 部".
                Text(
                    text = "共 ${collection.items.size} 部 · 查看片单 ›",
                    modifier = Modifier.padding(top = 10.dp),
                    color = CbTheme.colors.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

// 列表行：左封面（16:10）+ 右 标题 2 行 + 简介 + 部数。
@Composable
internal fun CollectionRow(card: tv.weltavia.app.core.model.CollectionCard, onClick: () -> Unit) {
    // Cover and text split the row width 0.46 to 0.54 by weight; the skeleton rows use the same
    // split, so the layout does not jump when data arrives.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.md))
            .cbClickable(pressedScale = 0.98f, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .weight(0.46f)
                .aspectRatio(16f / 10f)
                .clip(RoundedCornerShape(CbRadius.md)),
        ) {
            // A blank cover falls back to a gradient tile holding the first character of the
            // title. An empty title gives an empty `take(1)`, which leaves a plain gradient.
            if (card.cover.isNotBlank()) {
                PosterImage(url = card.cover, contentDescription = card.title, modifier = Modifier.fillMaxSize())
            } else {
                // 兜底渐变 + 首字
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                colors = listOf(CbTheme.colors.brandSignature, CbTheme.colors.card),
                            ),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        card.title.take(1),
                        color = CbTheme.colors.foreground.copy(alpha = 0.85f),
                        style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black),
                    )
                }
            }
            // The code badge is drawn over the cover, or over the fallback tile, at its top-start
            // corner, and only when the code is non-blank.
            if (card.code.isNotBlank()) {
                Text(
                    "No.${card.code}",
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .clip(RoundedCornerShape(CbRadius.sm))
                        .background(Color(0x99000000))
                        .padding(horizontal = 6.dp, vertical = 1.dp),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Column(Modifier.weight(0.54f).padding(start = 12.dp)) {
            Text(
                card.title,
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            if (card.intro.isNotBlank()) {
                Text(
                    card.intro,
                    modifier = Modifier.padding(top = 4.dp),
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The count label is hidden when `itemCount` is zero or negative, so those cards show
            // only the title and the intro.
            if (card.itemCount > 0) {
                Text(
                    "${card.itemCount} 部",
                    modifier = Modifier.padding(top = 6.dp),
                    color = CbTheme.colors.primary,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

/**
 * Placeholder shown while `state.loading` is set: one large card block and three rows that mirror
 * `CollectionRow`'s weights and cover ratio. It uses fixed 16.dp horizontal padding instead of the
 * theme's page spacing.
 */
@Composable
private fun CollectionsSkeleton() {
    Column(
        Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        SkeletonBox(
            Modifier.fillMaxWidth().aspectRatio(16f / 11f),
            RoundedCornerShape(CbRadius.lg),
        )
        repeat(3) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SkeletonBox(Modifier.weight(0.46f).aspectRatio(16f / 10f), RoundedCornerShape(CbRadius.md))
                Column(Modifier.weight(0.54f).padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SkeletonBox(Modifier.fillMaxWidth(0.8f).height(14.dp))
                    SkeletonBox(Modifier.fillMaxWidth().height(10.dp))
                    SkeletonBox(Modifier.fillMaxWidth(0.4f).height(10.dp))
                }
            }
        }
    }
}
