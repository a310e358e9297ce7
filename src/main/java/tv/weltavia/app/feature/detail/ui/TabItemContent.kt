/*
 * Draws one chip for the tab label at the index a LazyRow passes in. The chip counts as selected
 * when that index equals the selected index captured at construction, so a change of selection
 * needs a new instance. The chip's background and text colour both follow that flag, and a click
 * forwards the index through a remembered GroupTabSelectAction.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * A LazyRow item body for the episode group tabs: a rounded, clickable chip showing the tab label,
 * highlighted when it is the selected tab.
 */
internal class TabItemContent(
    private val items: List<String>,
    private val selected: Int,
    private val dark: Boolean,
    private val onSelect: (Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i]
        // Only the chip at the selected index is highlighted, and a selected value outside the
        // list highlights none.
        val isSelected = i == selected
        // Selection takes precedence over theme: a selected chip in dark mode gets 18% primary,
        // not 8% white, and unselected chips in light mode use muted.
        val background = when {
            isSelected -> CbTheme.colors.primary.copy(alpha = 0.18f)
            dark -> Color.White.copy(alpha = 0.08f)
            else -> CbTheme.colors.muted
        }
        // Click handler remembered per (onSelect, index).
        val action = remember(onSelect, i) { GroupTabSelectAction(onSelect, i) }
        // clip comes before background so the fill follows the 18.dp corners, half of the 36.dp
        // height, which gives pill-shaped ends. clickable comes before padding, so the 14.dp side
        // padding is also clickable.
        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(RoundedCornerShape(18.dp))
                .background(background)
                .clickable(onClick = action)
                .padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Text colour matches the background choice: primary when selected, otherwise
            // foregroundSoft in both themes.
            Text(
                text = s,
                color = if (isSelected) CbTheme.colors.primary else CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
