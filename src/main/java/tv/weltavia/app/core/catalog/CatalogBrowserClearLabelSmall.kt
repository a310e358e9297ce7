package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Same text and colour as CatalogBrowserClearLabel, but in the smaller bodySmall typography.
 */
internal val CatalogBrowserClearLabelSmall: @Composable RowScope.() -> Unit = {
    Text(
        "清空筛选",
        color = CbTheme.colors.primary,
        style = MaterialTheme.typography.bodySmall,
    )
}
