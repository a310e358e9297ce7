/*
 * Draws the episode picker for a detail screen. EpisodeCell draws one tile; EpisodeRow puts tiles
 * in a horizontal strip, and EpisodeGridPanel splits the list into groups with group tabs above a
 * grid of the chosen group. Both containers take two ids from the caller: currentId marks the
 * playing tile and selectedId marks the last-watched tile, and taps go back through onSelect.
 * EpisodeLogic supplies labels, grouping and whether the kind is a compilation. episodeSummary
 * builds the count line that goes with these lists.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.EpisodeRef
import tv.weltavia.app.feature.detail.logic.EpisodeLogic

@Composable
fun EpisodeCell(
    ep: EpisodeRef,
    index: Int,
    episodeKind: String,
    selected: Boolean,
    isLastWatched: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
) {
    // For a compilation kind the tile adds a second line showing the episode's range.
    val compilation = EpisodeLogic.isCompilation(episodeKind)
    val brand = CbTheme.colors.primary
    // The cases are checked in order, so selected beats highlighted; a tile that is both gets the
    // brand tint at 0.16 alpha.
    val bg = when {
        selected -> brand.copy(alpha = 0.16f)
        highlighted -> Color.White.copy(alpha = 0.08f)
        else -> CbTheme.colors.muted
    }
    // Clip comes before background and clickable so the fill and the touch feedback follow the
    // rounded shape. Padding comes after clickable, so the padded area also responds to taps.
    Box(
        modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(bg)
            .border(
                BorderStroke(1.dp, if (selected) brand else Color.Transparent),
                RoundedCornerShape(8.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The label is built from the index the caller passes, not from the episode id, so
            // callers decide the numbering.
            Text(
                EpisodeLogic.cellText(index, episodeKind),
                color = if (selected) brand else CbTheme.colors.foreground,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                maxLines = 1,
            )
            if (compilation) {
                Text(
                    EpisodeLogic.compilationRange(ep),
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // The two badges exclude each other: a tile that is both playing and last watched shows
        // only the playing icon.
        if (selected) {
            Icon(
                Icons.Filled.GraphicEq,
                contentDescription = "播放中",
                tint = brand,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(12.dp),
            )
        } else if (isLastWatched) {
            Text(
                "上次",
                color = CbTheme.colors.onPrimary,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .clip(RoundedCornerShape(4.dp))
                    .background(CbTheme.colors.brandHot)
                    .padding(horizontal = 3.dp),
            )
        }
    }
}

@Composable
fun EpisodeRow(
    episodes: List<EpisodeRef>,
    episodeKind: String,
    currentId: Long?,
    selectedId: Long?,
    onSelect: (EpisodeRef) -> Unit,
) {
    val state = rememberLazyListState()
    // This gives -1 when currentId is null or no episode matches, and the scroll effect then does
    // nothing.
    val currentIndex = episodes.indexOfFirst { currentId != null && it.id == currentId }
    // The effect is keyed on the position, so it runs again only when the playing episode moves.
    // Two items are kept before it: position 5 scrolls to item 3, and position 1 clamps to item 0.
    LaunchedEffect(currentIndex) {
        if (currentIndex >= 0) {
            // keep a couple of earlier episodes visible before the current one
            state.animateScrollToItem((currentIndex - 2).coerceAtLeast(0))
        }
    }
    val compilation = EpisodeLogic.isCompilation(episodeKind)
    LazyRow(
        state = state,
        contentPadding = PaddingValues(horizontal = CbTheme.spacing.pageHorizontal),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Items are keyed by episode id, so ids must be unique within the list, because lazy lists
        // reject duplicate keys.
        itemsIndexed(episodes, key = { _, ep -> ep.id }) { index, ep ->
            EpisodeCell(
                ep = ep,
                index = index,
                episodeKind = episodeKind,
                selected = ep.id == currentId,
                isLastWatched = ep.id == selectedId,
                onClick = { onSelect(ep) },
                highlighted = compilation && ep.id == selectedId,
            )
        }
    }
}

@Composable
fun EpisodeGroupTabs(
    labels: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    compact: Boolean = false,
) {
    val state = rememberLazyListState()
    // Animates so the selected tab comes into view at the start of the row. A negative index skips
    // the scroll.
    LaunchedEffect(selected) {
        if (selected >= 0) state.animateScrollToItem(selected)
    }
    LazyRow(
        state = state,
        contentPadding = PaddingValues(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        itemsIndexed(labels) { index, _ ->
            TabItemContent(labels, selected, compact, onSelect)(this, index)
        }
    }
}

@Composable
fun EpisodeGridPanel(
    episodes: List<EpisodeRef>,
    episodeKind: String,
    currentId: Long?,
    selectedId: Long?,
    onSelect: (EpisodeRef) -> Unit,
    modifier: Modifier = Modifier,
    columns: Int = 5,
    compact: Boolean = false,
    cellHeight: Dp = 48.dp,
) {
    // The grouping is only computed again when the episodes list changes, compared by equality.
    val groups = remember(episodes) { EpisodeLogic.groups(episodes) }
    val groupIndex = EpisodeLogic.groupIndexOf(groups, currentId)
    // The chosen tab survives recreation through the saved state. It resets to the playing
    // episode's group when the number of episodes changes.
    var selectedGroup by rememberSaveable(episodes.size) { mutableIntStateOf(groupIndex) }
    // Holds the last group index that was applied from playback. Because of it, a tab the user
    // picked stays in place until the playing episode moves into another group.
    var seenGroupIndex by rememberSaveable { mutableIntStateOf(groupIndex) }
    LaunchedEffect(groupIndex) {
        // Example: playing in group 0, the user taps tab 2, so selectedGroup is 2. Playback then
        // moves into group 1, so groupIndex 1 differs from seen 0, both become 1, and the tabs
        // jump to group 1.
        if (groupIndex != seenGroupIndex) {
            seenGroupIndex = groupIndex
            selectedGroup = groupIndex
        }
    }
    // If selectedGroup is out of range, for example with no groups or with -1, the grid shows the
    // whole list.
    val shown = groups.getOrNull(selectedGroup)?.episodes ?: episodes
    // Maps each id to its position in the full list, so labels keep counting across groups. If
    // group 2 starts at position 50, its third tile gets index 52, not 2.
    val indexById = remember(episodes) {
        episodes.withIndex().associate { it.value.id to it.index }
    }

    val gridState = rememberLazyGridState()
    // This scroll is instant, not animated. It runs when the tab or the playing episode changes,
    // and does nothing if the playing episode is not in the shown group.
    LaunchedEffect(selectedGroup, currentId) {
        val shownIndex = shown.indexOfFirst { currentId != null && it.id == currentId }
        if (shownIndex >= 0) gridState.scrollToItem(shownIndex)
    }
    val compilation = EpisodeLogic.isCompilation(episodeKind)

    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        // With no groups the tabs and the gap below them are left out, and the grid alone shows
        // the full list.
        if (groups.isNotEmpty()) {
            EpisodeGroupTabs(
                labels = groups.map { it.label },
                selected = selectedGroup,
                onSelect = { selectedGroup = it },
                compact = compact,
            )
            Spacer(Modifier.height(12.dp))
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(if (compilation) (columns / 2).coerceAtLeast(2) else columns),
            state = gridState,
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            itemsIndexed(shown, key = { _, ep -> ep.id }) { index, ep ->
                EpisodeCell(
                    ep = ep,
                    index = indexById[ep.id] ?: index,
                    episodeKind = episodeKind,
                    selected = ep.id == currentId,
                    isLastWatched = ep.id == selectedId,
                    onClick = { onSelect(ep) },
                    modifier = Modifier.heightIn(min = cellHeight),
                    highlighted = compact,
                )
            }
        }
    }
}

/**
 * A null or empty status, or one that starts with that first character, leaves only the count and
 * unit. Any other status is added after " · ". For example, count 12 with status X gives the count
 * text followed by " · X".
 */
fun episodeSummary(count: Int, episodeKind: String, updateStatus: String?) =
    "共 $count ${EpisodeLogic.unit(episodeKind)}" +
        if (updateStatus.isNullOrEmpty() || updateStatus.startsWith("全")) ""
        else " · $updateStatus"
