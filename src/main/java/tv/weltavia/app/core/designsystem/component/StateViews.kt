/*
 * Provides full-page placeholder views for error, loading and empty content. Each one takes the
 * maximum size its parent allows and centres its content, so a caller can show one in place of a
 * page body. Optional parts (the retry button, loading message, subtitle and action) are added
 * only when their inputs are present. The spacer above each part comes and goes with it, so no gap
 * is left behind. CbIllustratedEmpty reuses CbPrimaryButton for its action.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** Centred error message; a "重试" button is shown only when [onRetry] is given. */
@Composable
fun ErrorState(
    message: String,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
) {
    // fillMaxSize with Arrangement.Center centres the content vertically in the space given. The
    // 32dp side padding keeps long messages off the screen edges.
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is centred per line, so a wrapped error reads as a block in the middle of
        // the page.
        Text(
            text = message,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // The spacer and button are added together, so without onRetry no 16dp gap remains under
        // the message.
        if (onRetry != null) {
            Spacer(Modifier.height(16.dp))
            OutlinedButton(onClick = onRetry) {
                Text("重试", color = CbTheme.colors.primary)
            }
        }
    }
}

/** Centred spinner with an optional message below it. */
@Composable
fun LoadingState(
    modifier: Modifier = Modifier,
    message: String? = null,
) {
    // There is no horizontal padding here, since the spinner and its short message need none.
    Column(
        modifier = modifier.fillMaxSize().padding(vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 36dp spinner with a 3dp stroke is larger than the 18dp one inside CbPrimaryButton.
        CircularProgressIndicator(color = CbTheme.colors.primary, strokeWidth = 3.dp, modifier = Modifier.size(36.dp))
        // A null or blank message shows the spinner alone, with no 12dp spacer.
        if (!message.isNullOrBlank()) {
            Spacer(Modifier.height(12.dp))
            Text(text = message, color = CbTheme.colors.foregroundSoft, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** Centred one-line hint for an empty list. */
@Composable
fun EmptyState(
    message: String,
    modifier: Modifier = Modifier,
) {
    // A Box is used since there is a single child. Its padding matches ErrorState, so switching
    // between the two does not move the text.
    Box(
        modifier = modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = message,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Empty / logged-out page: a round icon, a title, an optional subtitle and an optional primary
 * action (shown only when both [actionText] and [onAction] are given).
 */
@Composable
fun CbIllustratedEmpty(
    icon: ImageVector,
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon sits centred in an 88dp circle filled with the card colour.
        Box(
            modifier = Modifier.size(88.dp).clip(CircleShape).background(CbTheme.colors.card),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, contentDescription = null, tint = CbTheme.colors.foregroundSoft, modifier = Modifier.size(40.dp))
        }
        // The gap under the circle is fixed, while the gaps before the subtitle and action exist
        // only with those parts.
        Spacer(Modifier.height(20.dp))
        Text(
            text = title,
            color = CbTheme.colors.foreground,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // The 8dp spacer belongs to the subtitle, so a missing or blank subtitle leaves no gap.
        if (!subtitle.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = subtitle,
                color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
        // If either actionText or onAction is missing, the button and its 24dp spacer are both
        // dropped.
        if (actionText != null && onAction != null) {
            Spacer(Modifier.height(24.dp))
            // The button uses CbPrimaryButton's defaults, so it is enabled and never shows loading
            // here.
            CbPrimaryButton(text = actionText, onClick = onAction)
        }
    }
}
