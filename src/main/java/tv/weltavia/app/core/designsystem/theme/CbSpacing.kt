package tv.weltavia.app.core.designsystem.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Spacing scale (dp).
 */
data class CbSpacing(
    val xxs: Dp = 2.dp,
    val xs: Dp = 4.dp,
    val sm: Dp = 8.dp,
    val md: Dp = 12.dp,
    val lg: Dp = 16.dp,
    val xl: Dp = 24.dp,
    val xxl: Dp = 32.dp,
    /** Horizontal screen gutter. */
    val pageHorizontal: Dp = 16.dp,
    /** Gap between cards. */
    val cardGap: Dp = 10.dp,
) {
    /** Small corner radius, [CbRadius.sm]. */
    val radiusSm: Dp get() = CbRadius.sm
}
