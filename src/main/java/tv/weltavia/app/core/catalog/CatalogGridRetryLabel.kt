/*
 * Holds the retry label that CatalogGrid's footer shows after a failed page append, passed
 * straight in as TextButton content.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Typed as a RowScope lambda so it fits TextButton's content slot as it is.
 */
internal val CatalogGridRetryLabel: @Composable RowScope.() -> Unit = {
    Text("加载失败，点击重试", color = CbTheme.colors.primary)
}
