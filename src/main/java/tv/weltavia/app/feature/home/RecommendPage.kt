/*
 * Renders the recommendation tab of the home screen. It collects the recommend, continue-watching
 * and login state from the view model, then shows a skeleton, an error, an empty state or a lazy
 * list. The list holds an optional banner, an optional continue-watching rail and one item per
 * floor block. Each floor goes to an ad floor, the top rail or a content floor, and a content
 * floor is drawn as a horizontal rail or a fixed-column grid. A single ExposureRegistry, recreated
 * when recommend.generation changes, is passed down to every tracked card and banner.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.catalog.TrackedAdCard
import tv.weltavia.app.core.catalog.TrackedMovieCard
import tv.weltavia.app.core.designsystem.component.CardOrientation
import tv.weltavia.app.core.designsystem.component.EmptyState
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.RailSkeleton
import tv.weltavia.app.core.designsystem.component.SectionHeader
import tv.weltavia.app.core.designsystem.component.SkeletonBox
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.CatalogItem
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.model.UnknownCatalogItem
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.TrackSection
import tv.weltavia.app.core.tracking.adClick
import tv.weltavia.app.core.tracking.navigation
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackAdImpression

/**
 * Grid cap for landscape floors: with 2 columns this is at most two rows of 2.
 */
private const val GRID_LANDSCAPE_MAX = 4

/**
 * Grid cap for portrait floors: with 3 columns this is at most two rows of 3.
 */
private const val GRID_PORTRAIT_MAX = 6

/**
 * Card width for portrait cards in rails. It is internal, so other files in the module can use it.
 */
internal val PortraitRailWidth = 112.dp

/**
 * Landscape card width, shared by landscape rails, continue-watching cards and multi-ad floors.
 */
private val LandscapeRailWidth = 208.dp

/**
 * 推荐 Tab。
 * 区块顺序：轮播 banner → 继续观看 → 各楼层块（内容楼层 / 置顶楼层 / 整块广告楼层）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecommendPage(viewModel: HomeViewModel, listState: LazyListState) {
    // These three flows are collected with the lifecycle, so they stop updating while the screen
    // is below the started state.
    val recommend by viewModel.recommend.collectAsStateWithLifecycle()
    val continueWatching by viewModel.continueWatching.collectAsStateWithLifecycle()
    val loggedIn by viewModel.isLoggedIn.collectAsStateWithLifecycle()
    // 曝光去重：随首页数据 generation 重置
    val exposure = rememberExposureRegistry(recommend.generation)

    // The refresh indicator follows recommend.refreshing. A pull calls loadRecommend with force =
    // true, while the error retry below passes force = false.
    PullToRefreshBox(
        isRefreshing = recommend.refreshing,
        onRefresh = { viewModel.loadRecommend(force = true) },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Order matters: while loading is true the skeleton wins even if error is set, and the
        // empty check runs only when there is no error.
        when {
            recommend.loading -> RecommendSkeleton()
            // orEmpty hands ErrorState a non-null String for the message.
            recommend.error != null ->
                ErrorState(recommend.error.orEmpty()) { viewModel.loadRecommend(force = false) }
            recommend.isEmpty ->
                EmptyState("暂无推荐内容，下拉刷新试试")
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(top = 4.dp, bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // The fixed keys "banner" and "continue" cannot clash with floor keys, because
                // every floor key starts with "floor-".
                recommend.banner?.let { block ->
                    item(key = "banner", contentType = "banner") { HomeBanner(block, exposure) }
                }
                // The rail is skipped when the history list is empty. Its "more" action is offered
                // only to logged-in users.
                if (continueWatching.isNotEmpty()) {
                    item(key = "continue", contentType = "continue") {
                        ContinueRail(continueWatching, showMore = loggedIn, registry = exposure)
                    }
                }
                // Keys combine kind and id, so floors with the same id but a different kind stay
                // distinct. Two floors with the same kind and id would give the LazyColumn
                // duplicate keys, which it rejects.
                recommend.floors.forEach { block ->
                    item(
                        key = "floor-${block.kind}-${block.id}",
                        contentType = block.floorContentType(recommend.topBlockId),
                    ) {
                        // This dispatch must match floorContentType. The ad check comes first, so
                        // an ad block whose id equals topBlockId is still drawn as an AdFloor.
                        when {
                            block.isAdBlock -> AdFloor(block, exposure)
                            block.id == recommend.topBlockId -> TopRail(block, exposure)
                            else -> ContentFloor(block, exposure)
                        }
                    }
                }
            }
        }
    }
}

// 楼层 contentType：ad → 整块广告；top → 置顶楼层；其余按 layoutKind + orientation
private fun NavBlock.floorContentType(topId: Long?): String =
    when {
        // The same precedence as the render dispatch: ad before top, so the contentType always
        // matches the composable used.
        isAdBlock -> "ad"
        // With a null topId no floor is treated as top. Otherwise missing fields default, so
        // layoutKind null with orientation "landscape" gives "grid-landscape".
        topId != null && id == topId -> "top"
        else -> "${layoutKind ?: "grid"}-${orientation ?: "portrait"}"
    }

/** 轮播 Banner（全宽）。 */
@Composable
internal fun HomeBanner(block: NavBlock, registry: ExposureRegistry) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    // Only AdItem entries reach the carousel; anything else in the banner block is dropped. The
    // list is recomputed only when the block instance changes.
    val ads = remember(block) { block.items.filterIsInstance<AdItem>() }
    val adTrack = remember(block) {
        // When the block has no code, "app_banner_movie" is used as the ad slot code.
        AdTrack(block.code ?: "app_banner_movie", "index", block.name, adType = "banner")
    }
    // One impression modifier covers the whole carousel and reports the ids of every ad in it.
    val banner = Modifier.trackAdImpression(tracker, registry, adTrack, ads.map(AdItem::id))

    // The click is tracked before the link opens, so the event is sent even if navigation leaves
    // the screen.
    BannerCarousel(items = ads, modifier = banner, onClick = { ad ->
        tracker.adClick(adTrack, ad.id)
        navigator.openLink(ad.link)
    })
}

/**
 * A header plus a horizontal row of watch-history cards. The header's "more" lambda exists only
 * when showMore is true.
 */
@Composable
internal fun ContinueRail(list: List<HistoryCard>, showMore: Boolean, registry: ExposureRegistry) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    Column {
        SectionHeader(
            title = "继续观看",
            onMore = if (showMore) {
                {
                    // The navigation event is tracked first, then the continue-watching list page
                    // is opened.
                    tracker.navigation("home:continue:more", "继续观看", "index")
                    navigator.navigate(Routes.mineList(MineListType.Continue))
                }
            } else {
                // With showMore false the header receives null instead of a lambda.
                null
            },
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = CbTheme.spacing.pageHorizontal),
            horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
        ) {
            // Cards are keyed by card.id, so the history list must not contain duplicate ids. The
            // tracking section string carries the position taken from trackPos.
            itemsIndexed(list, key = { _, card -> card.id }) { index, card ->
                val pos = trackPos(index)
                val item = trackItem(list, index, "home:continue:$pos")
                // Every history card gets the fixed landscape width, whatever the card's own
                // shape.
                TrackedHistoryCard(card, TrackedCardCtx(item, registry), Modifier.width(LandscapeRailWidth))
            }
        }
    }
}

/** 置顶楼层：最多 10 部影片的横向列表。 */
@Composable
internal fun TopRail(block: NavBlock, registry: ExposureRegistry) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    // Only MediaCard items are kept, then the first 10. Ads and unknown items never reach this
    // rail.
    val items = remember(block) { block.items.filterIsInstance<MediaCard>().take(10) }
    Column {
        FloorHeader(block)
        // The start inset is pageHorizontal minus 8.dp and the gap is only 2.dp, tighter than the
        // other rails.
        LazyRow(
            contentPadding = PaddingValues(
                start = CbTheme.spacing.pageHorizontal - 8.dp,
                end = CbTheme.spacing.pageHorizontal,
            ),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // rank is counted after filtering. For example, if two ads come before the first
            // movie, that movie still gets rank 1.
            itemsIndexed(items, key = { _, card -> card.id }) { index, card ->
                val pos = trackPos(index)
                val item = trackItem(items, index, "home:block:${block.id}:$pos")
                TrackedTopCard(
                    rank = index + 1,
                    card = card,
                    ctx = TrackedCardCtx(item, registry),
                )
            }
        }
    }
}

/** 楼层头：标题 + 副标题，「更多」→ /list/{id}。 */
@Composable
private fun FloorHeader(block: NavBlock) {
    // Every floor header offers "more". It tracks a navigation event with the block id and then
    // opens the list route for that block id.
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    SectionHeader(
        title = block.name,
        subtitle = block.subtitle,
        onMore = {
            tracker.navigation("home:block:${block.id}:more", block.name, "index")
            navigator.navigate(Routes.list(block.id))
        },
    )
}

@Composable
internal fun ContentFloor(block: NavBlock, registry: ExposureRegistry) {
    val orientation = CardOrientation.from(block.orientation)
    Column {
        FloorHeader(block)
        // "rail" sizes cards by orientation. "banner" forces landscape cards at 288.dp whatever
        // the block's orientation. Any other value, null included, becomes a grid, which matches
        // the "grid" default in floorContentType.
        when (block.layoutKind) {
            "rail" -> RailRow(
                block,
                orientation,
                if (orientation == CardOrientation.Portrait) PortraitRailWidth else LandscapeRailWidth,
                registry,
            )
            "banner" -> RailRow(block, CardOrientation.Landscape, 288.dp, registry)
            else -> GridBlock(block, orientation, registry)
        }
    }
}

@Composable
private fun RailRow(
    block: NavBlock,
    orientation: CardOrientation,
    width: Dp,
    registry: ExposureRegistry,
) {
    // Remembered with no key because every argument is a constant. All inserted ads in this rail
    // share one AdTrack.
    val adTrack = remember {
        AdTrack("app_data_list", "index", "楼层插位广告", adType = "native")
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = CbTheme.spacing.pageHorizontal),
        horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
    ) {
        // itemKey keeps movie, ad and unknown keys in separate namespaces. The ad key includes the
        // index, so repeated ad ids in one floor do not collide.
        itemsIndexed(block.items, key = { index, item -> itemKey(index, item) }) { _, item ->
            when (item) {
                is MediaCard -> {
                    TrackedMovieCard(
                        item,
                        TrackItem(item.id, item.title, "index", TrackSection.block(block.id)),
                        registry,
                        Modifier.width(width),
                        orientation = orientation,
                    )
                }
                is AdItem ->
                    TrackedAdCard(item, adTrack, registry, Modifier.width(width), orientation)
                is UnknownCatalogItem -> Unit
            }
        }
    }
}

@Composable
private fun GridBlock(block: NavBlock, orientation: CardOrientation, registry: ExposureRegistry) {
    // Portrait grids use 3 columns and landscape grids use 2. The cap for each shape is defined at
    // the top of the file.
    val columns = if (orientation == CardOrientation.Portrait) 3 else 2
    val maxItems = if (orientation == CardOrientation.Portrait) GRID_PORTRAIT_MAX else GRID_LANDSCAPE_MAX
    // Unknown items are removed before the cap, so they never take a slot. For example, 8 portrait
    // items are cut to 6 and split into [3, 3], while 4 give [3, 1].
    val rows = remember(block) {
        block.items.filterNot { it is UnknownCatalogItem }
            .take(maxItems)
            .chunked(columns)
    }
    // The same constant native-ad tracking descriptor as in RailRow, remembered once per grid.
    val adTrack = remember {
        AdTrack("app_data_list", "index", "楼层插位广告", adType = "native")
    }
    Column(
        modifier = Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        rows.forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
                verticalAlignment = Alignment.Top,
            ) {
                // Every cell gets weight 1f, so cells in a row split the width evenly.
                row.forEach { item ->
                    val cell = Modifier.weight(1f)
                    when (item) {
                        is MediaCard -> {
                            TrackedMovieCard(
                                item,
                                TrackItem(item.id, item.title, "index", TrackSection.block(block.id)),
                                registry,
                                cell,
                                orientation = orientation,
                            )
                        }
                        is AdItem ->
                            TrackedAdCard(item, adTrack, registry, cell, orientation)
                        is UnknownCatalogItem -> Unit
                    }
                }
                // A short last row is filled with weighted spacers so its cells keep the width of
                // a full row. With 4 portrait items, the second row holds 1 card and 2 spacers.
                repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
internal fun AdFloor(block: NavBlock, registry: ExposureRegistry) {
    // If the block holds no ads, nothing is drawn and the early return skips the rest.
    val items = remember(block) { block.items.filterIsInstance<AdItem>() }
    if (items.isEmpty()) return
    // When the block has no code, "app_block_list" is used as the slot code.
    val adTrack =
        remember(block) { AdTrack(block.code ?: "app_block_list", "index", block.name, adType = "native") }
    // A single ad is drawn as one full-width landscape card inside the page padding, and the rail
    // below is skipped.
    if (items.size == 1) {
        TrackedAdCard(
            items.first(),
            adTrack,
            registry,
            Modifier
                .fillMaxWidth()
                .padding(horizontal = CbTheme.spacing.pageHorizontal),
            CardOrientation.Landscape,
        )
        return
    }
    LazyRow(
        contentPadding = PaddingValues(horizontal = CbTheme.spacing.pageHorizontal),
        horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
    ) {
        // Keys pair the ad id with its index, so a floor may repeat the same ad without duplicate
        // keys.
        itemsIndexed(items, key = { index, item -> "${item.id}-$index" }) { _, item ->
            TrackedAdCard(item, adTrack, registry, Modifier.width(LandscapeRailWidth), CardOrientation.Landscape)
        }
    }
}

// 跨类型稳定 key：电影 "m" 与广告 "a" 前缀隔离，广告重复 id 追加 index
private fun itemKey(index: Int, item: CatalogItem): String =
    when (item) {
        is MediaCard -> "m${item.id}"
        is AdItem -> "a${item.id}-$index"
        is UnknownCatalogItem -> "u$index" // 占位：防同一楼层多个未知 type 共 key 崩溃
    }

/**
 * A placeholder that mirrors the loaded layout: a 200.dp banner box, a default rail, and a
 * landscape rail of 2 cards, with the same 24.dp spacing as the list.
 */
@Composable
private fun RecommendSkeleton() {
    Column(Modifier.fillMaxSize().padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
        Box(Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal)) {
            SkeletonBox(Modifier.fillMaxWidth().height(200.dp), RoundedCornerShape(CbRadius.lg))
        }
        RailSkeleton()
        RailSkeleton(orientation = CardOrientation.Landscape, count = 2)
        Spacer(Modifier.height(1.dp))
    }
}
