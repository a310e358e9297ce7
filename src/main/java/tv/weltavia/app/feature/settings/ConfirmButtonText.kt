/*
 * Renders a confirm button's label in the theme's destructive color for destructive actions and
 * its primary color otherwise.
 */
package tv.weltavia.app.feature.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** 确认按钮文字：破坏性操作用 destructive 色，否则用 primary 色。 */
@Composable
private fun RowScope.ConfirmButtonText(confirm: String, destructive: Boolean) {
    val color =
        if (destructive) CbTheme.colors.destructive else CbTheme.colors.primary
    // Only the color varies; the label text is shown exactly as passed.
    Text(confirm, color = color)
}
