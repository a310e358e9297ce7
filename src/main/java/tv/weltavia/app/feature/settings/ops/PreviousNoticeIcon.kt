/*
 * Draws the left arrow for stepping back through notices, greyed with the border colour on page 0
 * and using the foreground colour on any later page.
 */
package tv.weltavia.app.feature.settings.ops

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import tv.weltavia.app.core.designsystem.theme.CbPalette

/** 上一条（首条时置灰）。 */
@Composable
internal fun PreviousNoticeIcon(
    page: MutableIntState,
    palette: CbPalette,
) {
    // Pages below zero also take the border tint.
    val current = page.intValue
    Icon(
        Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        contentDescription = "上一条",
        tint = if (current > 0) palette.foreground else palette.border,
    )
}
