/*
 * Lays out a one-row page header with a back button or spacer first. A single-line title then
 * takes the free width, and the caller's actions sit at the end.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Page top bar below the status bar: back button (when [onBack] is set), title, then [actions]
 * at the end.
 */
@Composable
fun CbTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // statusBarsPadding comes before height, so the 56dp bar sits below the status-bar inset and
    // is not squeezed into it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(56.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a back button, the title starts at 4dp row padding plus the 48dp button plus its
        // own 4dp padding, which is 56dp from the edge.
        if (onBack != null) {
            IconButton(onClick = onBack, modifier = Modifier.size(48.dp)) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = CbTheme.colors.foreground)
            }
        } else {
            // Without a back button, a 12dp spacer takes its place, so the title starts at 4 + 12
            // + 4 = 20dp.
            Spacer(Modifier.width(12.dp))
        }
        // The weighted title gets whatever width actions leave over and ellipsizes when that is
        // too little.
        Text(
            text = title,
            modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
            color = CbTheme.colors.foreground,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // actions run in RowScope after the title, so several IconButtons line up at the end of
        // the bar.
        actions()
    }
}
