/*
 * Builds settings and menu lists from a caption, a rounded group card, hairline dividers and rows.
 * CbListRow and CbSwitchRow both hand their layout to the private CbRow, which draws the icon,
 * title and subtitle and then calls an end slot supplied by the caller. The two public rows differ
 * only in the modifier they pass (clickable or toggleable) and in what they place in that slot.
 * CbRowDivider's inset is derived from CbRow's padding and icon sizes, so a change to one needs
 * the other checked.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** Small caption above a [CbGroupCard]. */
@Composable
fun CbGroupTitle(text: String, modifier: Modifier = Modifier) {
    // Start padding is 4dp more than end padding, so the caption sits slightly inside the card
    // edge. The 8dp bottom padding is the gap to the card.
    Text(
        text = text,
        modifier = modifier.padding(
            start = CbTheme.spacing.pageHorizontal + 4.dp,
            end = CbTheme.spacing.pageHorizontal,
            top = 20.dp,
            bottom = 8.dp,
        ),
        color = CbTheme.colors.foregroundSoft,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** Rounded card that groups settings / menu rows, inset by the page gutter. */
@Composable
fun CbGroupCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The gutter padding is applied before clip and background, so the page gutter stays outside
    // the rounded fill instead of being painted.
    Column(
        modifier = modifier
            .padding(horizontal = CbTheme.spacing.pageHorizontal)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(CbTheme.colors.card),
        content = content,
    )
}

/** Hairline between rows of a [CbGroupCard], indented to line up with the row titles. */
@Composable
fun CbRowDivider(modifier: Modifier = Modifier) {
    // 52dp is CbRow's 16dp start padding plus the 22dp icon, 6dp icon padding and 8dp row spacing.
    // That is where titles begin in rows that have an icon.
    HorizontalDivider(
        modifier = modifier.padding(start = 52.dp),
        thickness = 0.5.dp,
        color = CbTheme.colors.border.copy(alpha = 0.6f),
    )
}

/**
 * Tappable row: optional icon, title and subtitle, then an optional value text, unread badge
 * (only when [badgeCount] > 0), [trailing] content and a chevron.
 */
@Composable
fun CbListRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    icon: ImageVector? = null,
    iconTint: Color = CbTheme.colors.primary,
    titleColor: Color = CbTheme.colors.foreground,
    value: String? = null,
    badgeCount: Int = 0,
    showChevron: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
) {
    // The click modifier is chained onto the caller's modifier before CbRow adds fillMaxWidth,
    // height and padding, so the whole padded row is the touch target.
    CbRow(
        title = title,
        subtitle = subtitle,
        icon = icon,
        iconTint = iconTint,
        titleColor = titleColor,
        modifier = modifier.clickable(role = Role.Button, onClick = onClick),
    ) {
        // A blank value is skipped the same as null, so an empty string adds no text and no 8dp
        // spacing to the end slot.
        if (!value.isNullOrBlank()) {
            Text(
                text = value,
                color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
            )
        }
        // Zero and negative counts hide the badge. For example, 7 shows "7" and 100 shows the
        // capped text.
        if (badgeCount > 0) {
            // Counts above 99 are capped so the badge keeps its size.
            Text(
                text = if (badgeCount > 99) "99+" else badgeCount.toString(),
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .clip(CircleShape)
                    .background(CbTheme.colors.brandHot)
                    .defaultMinSize(minWidth = 18.dp)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
            )
        }
        // trailing is placed after the value and badge but before the chevron, so callers can add
        // controls and still keep the chevron at the far end.
        trailing?.invoke()
        // The chevron is on by default and drawn last. It has no content description, so it adds
        // nothing for screen readers.
        if (showChevron) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = CbTheme.colors.border,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

/** Row with a switch; the whole row toggles [checked]. */
@Composable
fun CbSwitchRow(
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    subtitle: String? = null,
) {
    // The palette is read once and used for both the row tints and all the switch colours.
    val colors = CbTheme.colors
    // toggleable calls onCheckedChange with the opposite of checked on each tap and reports the
    // row as a switch for accessibility. The checked state itself stays with the caller.
    CbRow(
        title = title,
        subtitle = subtitle,
        icon = icon,
        iconTint = colors.primary,
        titleColor = colors.foreground,
        modifier = modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        // The row handles the toggle, so the switch itself takes no clicks.
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colors.onPrimary,
                checkedTrackColor = colors.primary,
                uncheckedThumbColor = colors.foregroundSoft,
                uncheckedTrackColor = colors.muted,
                uncheckedBorderColor = colors.border,
            ),
        )
    }
}

/**
 * Shared row layout for both public rows. end runs in RowScope, so the slot content is laid out as
 * row children spaced 8dp apart.
 */
@Composable
private fun CbRow(
    title: String,
    subtitle: String?,
    icon: ImageVector?,
    iconTint: Color,
    titleColor: Color,
    modifier: Modifier,
    end: @Composable RowScope.() -> Unit,
) {
    // heightIn sets only a minimum, so a two-line subtitle can make a row taller than 56dp.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Without an icon, nothing is reserved and the text column starts right at the 16dp
        // padding.
        if (icon != null) {
            // The extra 6dp after the icon adds to the row's 8dp spacing, so the gap before the
            // title is 14dp.
            Box(Modifier.padding(end = 6.dp)) {
                Icon(icon, contentDescription = null, tint = iconTint, modifier = Modifier.size(22.dp))
            }
        }
        // weight(1f) gives the text column the width left after the icon and end content are
        // measured, so a long title is ellipsized instead of pushing the end slot off screen.
        Column(Modifier.weight(1f)) {
            Text(
                text = title,
                color = titleColor,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Blank subtitles are dropped, so the title alone stays centred vertically in the row.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // End content is measured before the weighted column, so it always keeps its full width at
        // the end of the row.
        end()
    }
}
