/*
 * Renders a section heading row: a title column that fills the free width, plus a trailing "更多"
 * link with a chevron when onMore is given. The horizontal padding is the theme's page gutter, so
 * the header lines up with other views that use CbTheme.spacing.pageHorizontal.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** Floor / rail title with an optional subtitle and a "更多" link shown only when [onMore] is set. */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onMore: (() -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the title column take only the width left after the link is measured, so
        // the link is never pushed out.
        Column(Modifier.weight(1f)) {
            Text(
                text = title,
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null or blank subtitle is skipped. A shown subtitle is limited to one line, like
            // the title.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Without onMore, no link is drawn and the title column spans the whole padded width.
        if (onMore != null) {
            // The padding sits inside the cbClickable modifier, so the hit area includes the 12dp
            // gap to the title and the 4dp above and below.
            Row(
                modifier = Modifier.cbClickable(onClick = onMore).padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The label and chevron share the soft foreground colour and sit 2dp apart. The
                // chevron has no content description because the text carries the meaning.
                Text("更多", color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.labelMedium)
                Icon(
                    Icons.AutoMirrored.Filled.KeyboardArrowRight,
                    contentDescription = null,
                    tint = CbTheme.colors.foregroundSoft,
                    modifier = Modifier.size(16.dp),
                )
            }
        }
    }
}
