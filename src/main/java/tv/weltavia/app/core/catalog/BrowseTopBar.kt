/*
 * Lays out a 56dp top bar row: an optional back button, a single-line title that takes the
 * remaining width, then caller-supplied trailing actions. TopBarIcon draws a foreground-tinted
 * icon button that can fill that trailing slot.
 */
package tv.weltavia.app.core.catalog

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * 浏览页顶栏：返回（有 [onBack] 时）+ 标题 + 右侧 [trailing] 图标。
 */
@Composable
fun BrowseTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    trailing: @Composable RowScope.() -> Unit = BrowseTopBarNoActions,
) {
    // Without a back button the title lines up with the page gutter.
    Row(
        modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(start = if (onBack != null) 4.dp else CbTheme.spacing.pageHorizontal, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (onBack != null) {
            IconButton(onClick = onBack, content = BrowseTopBarBackIcon)
        }
        // weight(1f) gives the title all the width the buttons leave. Trailing actions stay at the
        // end, and a long title ellipsizes instead of pushing them out of the row.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = CbTheme.colors.foreground,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The default BrowseTopBarNoActions draws nothing, so the weighted title fills the row up
        // to the end padding.
        trailing()
    }
}

/** 顶栏右侧的图标按钮；[contentDescription] 供无障碍朗读。 */
@Composable
fun TopBarIcon(icon: ImageVector, contentDescription: String, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // Uses the same foreground tint as the back arrow, so the icons on both sides of the bar
        // match.
        Icon(icon, contentDescription = contentDescription, tint = CbTheme.colors.foreground)
    }
}
