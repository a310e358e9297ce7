package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Shows one number over its label. A null value renders as "--" in the softer colour, so zero
 * still shows as "0" and stays distinct from "no data".
 */
@Composable
private fun Stat(label: String, value: Int?, modifier: Modifier) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = value?.toString() ?: "--",
            color = if (value != null) CbTheme.colors.foreground else CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.headlineSmall.copy(
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                lineHeight = 30.sp,
            ),
        )
        Spacer(Modifier.height(2.dp))
        Text(
            text = label,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun GuestContinueCard(onClick: () -> Unit) {
    val colors = CbTheme.colors
    // Modifier order matters: the outer padding sits outside the clip, so it acts as a margin.
    // Clip comes before background and clickable, so both the gradient and the press ripple keep
    // the rounded corners. The last padding is inside the clickable area, so the whole card is
    // tappable.
    Row(
        Modifier
            .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.xl))
            .background(Brush.horizontalGradient(listOf(colors.secondary, colors.card)))
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            Modifier
                .size(44.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.primary.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            // No content description, because the texts beside the icon already say what the card
            // does.
            Icon(Icons.Outlined.History, contentDescription = null, tint = colors.primary)
        }
        Spacer(Modifier.width(12.dp))
        // The weight takes the leftover width, which pushes the trailing label to the far end.
        Column(
            Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "继续观看",
                color = colors.foreground,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = "登录后同步观看记录，换设备也能接着看",
                color = colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // This label has no handler of its own. Tapping it runs the card's onClick.
        Text(
            text = "登录",
            color = colors.primary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
