/*
 * Renders catalog filters in two forms: an expanded panel with one horizontally scrolling strip of
 * tappable options per dimension, and a collapsed summary bar that shows the active selections as
 * removable chips. Both take the same dims list and FilterSelection. The panel reads each
 * dimension's current value through selection.get, and the bar gets its chips from
 * selection.chips(dims). Neither form keeps any selection state itself; every tap goes to a caller
 * callback (onSelect, onRemove or onExpand), so the caller must update the selection for the
 * highlight or chips to change.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Inline filter panel: one compact horizontal strip per dimension.
 * [FilterSummaryBar] is the collapsed single-row summary of the active filters (expand toggle).
 */

/** A tap-to-select inline filter grid: one row per dimension. */
@Composable
fun FilterPanel(
    dims: List<FilterDim>,
    selection: FilterSelection,
    onSelect: (dimKey: String, value: String) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // Each dimension's key is bound into the row's callback here, so FilterRow only reports
        // the tapped option value and never needs to know the key.
        dims.forEach { dim ->
            val selected = selection.get(dim.key)
            FilterRow(dim, selected, onSelect = { onSelect(dim.key, it) })
        }
    }
}

@Composable
private fun FilterRow(dim: FilterDim, selected: String, onSelect: (String) -> Unit) {
    // A synthetic first option labelled with dim.allLabel and carrying an empty value is put
    // before the real options; it is highlighted when the selected value equals that empty value.
    val options = listOf(FilterOption("", dim.allLabel)) + dim.options
    val listState = rememberLazyListState()
    // Scroll so a selected option lying past the first few cells is brought into view.
    LaunchedEffect(dim.key, options.size) {
        val index = options.indexOfFirst { it.value == selected }
        if (index > 3) listState.scrollToItem((index - 1).coerceAtLeast(0))
    }
    Row(Modifier.fillMaxWidth().height(48.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = dim.label,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(start = CbTheme.spacing.pageHorizontal).width(40.dp),
        )
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(end = CbTheme.spacing.pageHorizontal),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            modifier = Modifier.weight(1f),
        ) {
            // LazyRow keys must be unique, so option values within one dimension must be distinct,
            // including from the empty value used by the prepended option.
            items(options, key = { it.value }) { option ->
                FilterPill(
                    label = option.label,
                    selected = option.value == selected,
                    onClick = { onSelect(option.value) },
                )
            }
        }
    }
}

@Composable
private fun FilterPill(label: String, selected: Boolean, onClick: () -> Unit) {
    val textStyle = MaterialTheme.typography.labelLarge.copy(
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
    )
    val tint = if (selected) CbTheme.colors.primary else CbTheme.colors.foreground
    // The outer Box is the 48dp-tall touch target, and its 2dp horizontal padding creates the gap
    // between pills. The visible pill is drawn only on the inner Text, so the tap area is taller
    // than the shape the user sees.
    Box(
        modifier = Modifier
            .height(48.dp)
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (selected) CbTheme.colors.primary.copy(alpha = 0.16f) else Color.Transparent)
                .padding(horizontal = 12.dp, vertical = 5.dp),
            color = if (selected) tint else tint.copy(alpha = 0.82f),
            style = textStyle,
            maxLines = 1,
        )
    }
}

/**
 * Collapsed summary: tune icon + removable active-filter chips (single tap = remove) + optional
 * trailing text supplied by the caller + expand toggle.
 */
@Composable
fun FilterSummaryBar(
    dims: List<FilterDim>,
    selection: FilterSelection,
    onRemove: (dimKey: String) -> Unit,
    onExpand: () -> Unit,
    modifier: Modifier = Modifier,
    trailingText: String? = null,
    elevated: Boolean = true,
) {
    val chips = selection.chips(dims)
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = if (elevated) CbTheme.colors.card else CbTheme.colors.background,
        shadowElevation = if (elevated) 6.dp else 0.dp,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(onClick = onExpand)
                .padding(start = CbTheme.spacing.pageHorizontal),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Outlined.Tune, contentDescription = null, tint = CbTheme.colors.primary, modifier = Modifier.size(18.dp))
            // Both the placeholder and the chip list take weight(1f), so in either case the
            // trailing text and the expand icon stay pinned to the end of the row.
            if (chips.isEmpty()) {
                Text(
                    "全部 · 点此筛选",
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(start = 8.dp).weight(1f),
                )
            } else {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    modifier = Modifier.weight(1f),
                ) {
                    // chip.value is both the LazyRow key and the argument passed to onRemove, so
                    // each chip in the list needs a distinct value.
                    items(chips, key = { it.value }) { chip ->
                        Row(
                            modifier = Modifier
                                .height(48.dp)
                                .clickable { onRemove(chip.value) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Row(
                                modifier = Modifier
                                    .clip(RoundedCornerShape(50))
                                    .background(CbTheme.colors.primary.copy(alpha = 0.16f))
                                    .border(1.dp, CbTheme.colors.primary.copy(alpha = 0.4f), RoundedCornerShape(50))
                                    .padding(start = 10.dp, end = 6.dp, top = 4.dp, bottom = 4.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    chip.label,
                                    color = CbTheme.colors.primary,
                                    style = MaterialTheme.typography.labelMedium,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = "移除${chip.label}",
                                    tint = CbTheme.colors.primary,
                                    modifier = Modifier.padding(start = 2.dp).size(14.dp),
                                )
                            }
                        }
                    }
                }
            }
            if (trailingText != null) {
                Text(
                    trailingText,
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The expand icon has no click handler of its own; the 48dp box only reserves space,
            // and taps on it reach the row's onExpand.
            Box(Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                Icon(Icons.Outlined.ExpandMore, contentDescription = "展开筛选", tint = CbTheme.colors.foregroundSoft)
            }
        }
    }
}
