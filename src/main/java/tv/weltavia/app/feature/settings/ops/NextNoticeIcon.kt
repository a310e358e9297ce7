/*
 * Draws the right arrow for stepping forward through notices, tinted with the palette foreground
 * while the current page is before the last notice and with the border colour otherwise.
 */
package tv.weltavia.app.feature.settings.ops

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import tv.weltavia.app.core.designsystem.theme.CbPalette

/** 下一条（末条时置灰）。 */
@Composable
internal fun NextNoticeIcon(
    notices: List<String>,
    page: MutableIntState,
    palette: CbPalette,
) {
    // With an empty list lastIndex is -1, so any non-negative page greys the arrow.
    val current = page.intValue
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = "下一条",
        tint = if (current < notices.lastIndex) palette.foreground else palette.border,
    )
}
