/*
 * Supplies the top-bar back arrow as a reusable composable lambda, with 返回 as its content
 * description and tinted in the theme foreground colour.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

internal val BrowseTopBarBackIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", tint = CbTheme.colors.foreground)
}
