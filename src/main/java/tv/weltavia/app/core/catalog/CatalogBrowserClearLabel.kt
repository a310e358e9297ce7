/*
 * Holds the catalog browser's clear-filters label as a row-scoped composable lambda, drawing 清空筛选
 * in the theme's primary colour.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

internal val CatalogBrowserClearLabel: @Composable RowScope.() -> Unit = {
    Text("清空筛选", color = CbTheme.colors.primary)
}
