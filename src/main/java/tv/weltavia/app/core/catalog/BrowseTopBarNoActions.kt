package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** BrowseTopBar 的默认 actions：空内容。 */
internal val BrowseTopBarNoActions: @Composable RowScope.() -> Unit = {
}
