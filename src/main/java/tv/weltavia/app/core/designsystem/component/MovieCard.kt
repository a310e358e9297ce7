/*
 * Draws a media poster card: a cover image with an optional bottom status strip and two corner
 * badges, then a one-line title and a row holding the score and the category/year text. The
 * field-based MovieCard does all the drawing, and the MediaCard overload only passes its fields
 * through. Badge text comes from badgeLabel and updateStatusLabel. CornerBadge draws nothing for
 * null or blank text, so callers can pass raw values without checking them.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.core.model.MediaCard

@Composable
fun MovieCard(
    title: String,
    cover: String?,
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
    // 以 "更新" 开头时左上角显示 "更新" 角标
    updateStatus: String? = null,
    // "free" / "pay" / "vip"，右上角角标
    badge: String? = null,
    score: Double? = null,
    category: String? = null,
    year: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // The clip comes before the optional clickable, so the press ripple follows the rounded
    // corners. When onClick is null, no clickable modifier is added, so the card gets no ripple
    // and no click semantics.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(CbRadius.md))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
    ) {
        // aspectRatio is width divided by height. The poster fills the given width, and its height
        // becomes width / orientation.ratio.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(orientation.ratio)
                .clip(RoundedCornerShape(CbRadius.md)),
        ) {
            PosterImage(
                url = cover,
                contentDescription = title,
                modifier = Modifier.fillMaxSize(),
            )
            // The strip shows the whole updateStatus text for any non-blank value, such as "完结".
            // The top-left badge appears only for the "更新" prefix, so both can show together.
            if (!updateStatus.isNullOrBlank()) {
                Text(
                    text = updateStatus,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color(0xB3000000))),
                        )
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    color = Color.White,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // "更新" 标签 → 左上；付费/VIP 标签 → 右上
            CornerBadge(
                text = updateStatusLabel(updateStatus),
                color = CbTheme.colors.secondary,
                modifier = Modifier.align(Alignment.TopStart),
            )
            // The raw badge code goes through badgeLabel. For example, "Vip" becomes "VIP", "free"
            // hides the badge, and an unknown code is shown as given.
            CornerBadge(
                text = badgeLabel(badge),
                color = CbTheme.colors.brandHot,
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
        Text(
            text = title,
            modifier = Modifier.padding(top = 6.dp),
            color = CbTheme.colors.foreground,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.titleSmall,
        )
        // Blank or null parts are dropped before joining. "电影" and "2014" give "电影 · 2014", a
        // blank category gives "2014", and both missing give an empty string, which skips the Text
        // below.
        val meta = listOfNotNull(
            category?.takeIf { it.isNotBlank() },
            year?.takeIf { it.isNotBlank() },
        ).joinToString(" · ")
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // A score of zero or below is treated as absent and hidden, not shown as "0.0".
            if (score != null && score > 0.0) {
                Text(
                    text = formatScore(score),
                    color = CbTheme.colors.brandHot,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (meta.isNotEmpty()) {
                Text(
                    text = meta,
                    color = CbTheme.colors.foregroundSoft,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
fun MovieCard(
    card: MediaCard,
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
    onClick: (() -> Unit)? = null,
) {
    MovieCard(
        title = card.title,
        cover = card.cover,
        modifier = modifier,
        orientation = orientation,
        updateStatus = card.updateStatus,
        badge = card.badge,
        score = card.score,
        category = card.category,
        year = card.year,
        onClick = onClick,
    )
}

@Composable
fun CornerBadge(text: String?, color: Color, modifier: Modifier = Modifier) {
    // Returning early emits no layout at all, so an absent badge takes no space in its corner.
    if (text.isNullOrBlank()) return
    Text(
        text = text,
        modifier = modifier
            .padding(4.dp)
            .clip(RoundedCornerShape(CbRadius.sm))
            .background(color)
            .padding(horizontal = 5.dp, vertical = 1.dp),
        color = Color.White,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Locale.US keeps the decimal separator a dot in every device locale. The value is rounded to one
 * decimal, so 7.96 gives "8.0".
 */
fun formatScore(score: Double): String = String.format(java.util.Locale.US, "%.1f", score)

/**
 * Matching uses the lowercased code, but the else branch returns the original case. A
 * whitespace-only code reaches the else branch and is then hidden by CornerBadge's blank check.
 */
fun badgeLabel(code: String?): String? = when (code?.lowercase()) {
    "vip" -> "VIP"
    "pay" -> "付费"
    // 免费或空值不显示角标
    "free", "", null -> null
    else -> code
}

private fun updateStatusLabel(updateStatus: String?): String? {
    // Only the prefix is shown as the badge. For example, "更新至第10集" gives "更新", and any other text
    // or null gives no badge.
    return if (updateStatus?.startsWith("更新") == true) "更新" else null
}

/**
 * In this sample, "完结" shows only in the bottom strip with no top-left badge, "VIP" appears
 * top-right, and the meta row reads "9.3 电影 · 2014".
 */
@Preview(showBackground = true, backgroundColor = 0xFF0B1120)
@Composable
private fun MovieCardPreview() {
    WeltaViaTheme {
        Row(modifier = androidx.compose.ui.Modifier.padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Box(Modifier.width(140.dp)) {
                MovieCard(title = "星际穿越", cover = null, score = 9.3, category = "电影", year = "2014", updateStatus = "完结", badge = "VIP")
            }
        }
    }
}
