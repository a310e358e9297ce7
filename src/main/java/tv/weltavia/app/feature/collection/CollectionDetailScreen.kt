/*
 * Shows one collection's detail page. The composable asks the view model to load the collection
 * for the given id, collects its state with lifecycle awareness, and picks one branch: a loading
 * skeleton, a not-found message, an error with retry, or the content grid. The grid puts a
 * full-width header in the first slot, followed by three-column movie cards, each reporting
 * exposure to a registry scoped to this id. The grid's scroll position feeds back into the top
 * bar, which shows the title only after the header has scrolled past the first slot.
 */
package tv.weltavia.app.feature.collection

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.catalog.BrowseTopBar
import tv.weltavia.app.core.catalog.TrackedMovieCard
import tv.weltavia.app.core.catalog.cellModifier
import tv.weltavia.app.core.designsystem.component.EmptyState
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.PosterGridSkeleton
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.Collection
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.TrackPageView
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry

/**
 * 片单详情页：封面头（模糊背景 + 渐变 + 清晰封面）+ 标题/简介 + 3 列影片宫格。
 */
@Composable
fun CollectionDetailScreen(
    id: Long,
    model: CollectionDetailViewModel = hiltViewModel(),
) {
    // Keyed on id, so a new id reruns the load, while recompositions with the same id do not. Only
    // the retry button passes force = true.
    LaunchedEffect(id) { model.load(id) }
    val state by model.state.collectAsStateWithLifecycle()
    val navigator = LocalAppNavigator.current
    val gridState = rememberLazyGridState()
    // The registry is keyed on id, so moving to another collection gets a fresh exposure registry.
    val registry = rememberExposureRegistry(id)
    // The page name is an empty string until a collection is in state.
    TrackPageView(pageKey = "collections-id", pageName = state.collection?.title ?: "")

    // Wrapping the check in derivedStateOf makes readers recompose only when the boolean flips,
    // not on every scroll offset change. It turns true once item 0, the header, is no longer the
    // first visible item.
    val collapsed by remember { derivedStateOf { gridState.firstVisibleItemIndex > 0 } }
    Column(
        modifier = Modifier.fillMaxSize().background(CbTheme.colors.background),
        verticalArrangement = Arrangement.Top,
    ) {
        // With a loaded collection, the title is blank while the header is on screen, because the
        // header already shows it. After scrolling it becomes the collection title. With no
        // collection loaded, it falls back to the generic label.
        BrowseTopBar(
            title = if (!collapsed && state.collection != null) "" else state.collection?.title ?: "片单",
            onBack = { navigator.back() },
        )
        // Branches are checked in order, so loading wins over notFound and error when several are
        // set at once.
        when {
            state.loading -> PosterGridSkeleton(Modifier.padding(top = 8.dp), columns = 4)
            state.notFound -> EmptyState("片单不存在或已下线")
            state.error != null -> ErrorState(state.error ?: "", onRetry = { model.load(id, force = true) })
            else -> {
                // Reaching else with a null collection returns from the Column lambda, leaving
                // only the top bar on screen.
                val col = state.collection ?: return@Column
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(bottom = 28.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // The header spans the full row and is always item 0, which is what the
                    // collapsed check relies on.
                    item(key = "header", span = { GridItemSpan(maxLineSpan) }) { CollectionHeader(col) }
                    if (col.items.isEmpty()) {
                        // The empty message is added below the header, so the cover and title
                        // still appear for an empty collection.
                        item(key = "empty", span = { GridItemSpan(maxLineSpan) }) { EmptyState("片单暂无影片") }
                    }
                    // Movie ids are used as lazy keys, so they must be unique within the list;
                    // lazy grids reject duplicate keys. The index i counts within col.items only,
                    // so the header does not shift it. The 3 passed to cellModifier matches
                    // GridCells.Fixed(3).
                    itemsIndexed(col.items, key = { _, m -> m.id }) { i, m ->
                        TrackedMovieCard(
                            card = m,
                            track = TrackItem(m.id, m.title, pageKey = "collections-id", section = "list"),
                            exposure = registry,
                            modifier = cellModifier(i, 3, CbTheme.spacing.pageHorizontal, CbTheme.spacing.cardGap),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Builds the header from three layers (a blurred cover filling a 16:9 box, a vertical gradient,
 * and a sharp rounded copy of the same image), followed by a code badge, item count, title, and a
 * collapsible intro.
 */
@Composable
private fun CollectionHeader(col: Collection) {
    // Held with remember rather than rememberSaveable, so the expanded flag survives recomposition
    // but not the header leaving composition.
    val (expanded, setExpanded) = remember { mutableStateOf(false) }
    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)) {
            // 封面为空时退回到第一部影片的封面
            val bg = col.cover.takeIf { it.isNotBlank() } ?: col.items.firstOrNull()?.cover ?: ""
            PosterImage(url = bg, contentDescription = null, modifier = Modifier.fillMaxSize().blur(24.dp))
            // Drawn between the two images, this gradient ends in the page background color so the
            // blurred layer blends into the page below.
            Box(
                modifier = Modifier.fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(0x660B111B), CbTheme.colors.background))),
            )
            // 清晰封面居中
            PosterImage(
                url = bg,
                contentDescription = col.title,
                modifier = Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 28.dp, vertical = 16.dp)
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(CbRadius.lg)),
            )
        }
        Column(
            modifier = Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal).padding(bottom = 8.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The badge is skipped entirely for a blank code, so the count text starts the
                // row.
                if (col.code.isNotBlank()) {
                    Text(
                        text = "No.${col.code}",
                        modifier = Modifier.padding(end = 8.dp).clip(RoundedCornerShape(50))
                            .background(CbTheme.colors.primary).padding(horizontal = 8.dp, vertical = 2.dp),
                        color = CbTheme.colors.onPrimary,
                        style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold),
                    )
                }
                // Counts col.items directly, so an empty collection shows zero here alongside the
                // empty message.
                Text(
                    text = "共 ${col.items.size} 部",
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Text(
                text = col.title,
                modifier = Modifier.padding(top = 8.dp),
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.headlineSmall,
            )
            if (col.intro.isNotBlank()) {
                // Collapsed to three lines with an ellipsis; each tap toggles expansion.
                // animateContentSize comes before clickable, so the height change is animated when
                // maxLines switches.
                Text(
                    text = col.intro,
                    modifier = Modifier.padding(top = 6.dp).animateContentSize().clickable { setExpanded(!expanded) },
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = if (expanded) Int.MAX_VALUE else 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
