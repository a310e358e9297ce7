/*
 * Reusable Compose pieces for the "mine" screens: an avatar, poster and continue-watching cards, a
 * horizontal rail with its header, and small status and unread markers. Cards layer their overlays
 * inside a Box, where each later child paints over the earlier ones, so the order of children
 * inside a card decides what sits on top. The cards read colours from CbTheme and corner radii
 * from CbRadius, and they share ProgressLine for their bottom progress strip. ContinueCard relies
 * on MineFormat for its label text and for a progress value that may be null.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.util.Locale
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard

/** 圆形头像：品牌渐变底 + 首字母 + 可叠加远程图。 */
@Composable
fun Avatar(imageUrl: String?, name: String, size: Dp, modifier: Modifier = Modifier) {
    // The Box clips to a circle before drawing the background and the border, so the gradient
    // fill, the white ring and any image all stay round.
    val c = CbTheme.colors
    Box(
        modifier
            .size(size)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(c.primary, c.brandSignature)))
            .border(2.dp, Color.White.copy(alpha = 0.18f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Uses the first character of the trimmed name in upper case, so "  anna" becomes "A"; a
        // blank name gives an empty string and falls through to the icon.
        val initial = name.trim().take(1).uppercase()
        if (initial.isEmpty()) {
            // The icon is scaled to the avatar size, so a 40.dp avatar gets a 22.dp person glyph.
            Icon(Icons.Filled.Person, null, Modifier.size(size * 0.55f), tint = c.onPrimary)
        } else {
            Text(initial, color = c.onPrimary, fontWeight = FontWeight.Bold,
                style = androidx.compose.material3.MaterialTheme.typography.titleLarge)
        }
        // Declared last, so the image paints over the initial. The letter stays visible until the
        // image draws or when no usable URL is given.
        if (!imageUrl.isNullOrBlank()) AsyncImage(
            model = imageUrl, contentDescription = "头像", contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize(),
        )
    }
}

/** 海报/卡片底部进度细线（0..1）。 */
@Composable
fun ProgressLine(progress: Float, modifier: Modifier = Modifier) {
    Box(
        modifier.fillMaxWidth().height(3.dp).background(Color.White.copy(alpha = 0.22f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The fill takes a fraction of the track width after clamping, so 1.4 fills the whole 3.dp
        // track and -0.2 leaves it empty.
        Box(Modifier.fillMaxWidth(progress.coerceIn(0f, 1f)).height(3.dp)
            .background(CbTheme.colors.primary))
    }
}

/** 横向 Lazy 行。 */
@Composable
fun <T> Rail(items: List<T>, key: (T) -> Any, content: @Composable (T) -> Unit) {
    // Every item needs a unique key, because LazyRow rejects duplicate keys. The key also lets an
    // item keep its state when the list reorders.
    LazyRow(
        contentPadding = PaddingValues(horizontal = CbTheme.spacing.pageHorizontal),
        horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
    ) {
        items(items, key = key) { content(it) }
    }
}

/** 继续观看卡：16:9 封面 + 进度细线 + 居中播放键。 */
@Composable
fun ContinueCard(item: HistoryCard, onClick: () -> Unit, width: Dp = 200.dp, modifier: Modifier = Modifier) {
    val c = CbTheme.colors
    Column(
        modifier
            .width(width)
            .clip(RoundedCornerShape(CbRadius.md))
            .clickable(onClick = onClick),
    ) {
        // Children in this Box stack in order: poster, dark scrim, play button, watch label, then
        // the progress line on top.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(CbRadius.md))) {
            PosterImage(item.cover, item.title, Modifier.fillMaxSize())
            // The scrim stays clear over the top half and darkens to 0xCC black at the bottom, so
            // the white label stays readable on bright covers.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(0.5f to Color.Transparent, 1f to Color(0xCC000000))
                )
            )
            Box(
                Modifier.align(Alignment.Center).size(36.dp).clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.45f)),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.PlayArrow, null, Modifier.size(22.dp), tint = Color.White) }
            // The label sits 8.dp above the bottom edge, so it clears the 3.dp progress line drawn
            // below it.
            Text(
                MineFormat.watchLabel(item.watch),
                color = Color.White, style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 8.dp, end = 8.dp, bottom = 8.dp),
            )
            // No progress line is drawn when MineFormat returns null. Any value it returns is
            // clamped again by ProgressLine.
            val p = MineFormat.progress(item.watch)
            if (p != null) ProgressLine(p, modifier = Modifier.align(Alignment.BottomCenter))
        }
        Text(
            item.title, color = c.foreground, style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp),
        )
    }
}

/** 通用海报卡：3:4 海报 + 标题 + 可选副标。 */
@Composable
fun PosterCard(
    card: MediaCard, onClick: () -> Unit, width: Dp = 108.dp,
    progress: Float? = null, subtitle: String? = null,
    modifier: Modifier = Modifier,
) {
    val c = CbTheme.colors
    Column(
        modifier = modifier
            .width(width)
            .clip(RoundedCornerShape(CbRadius.md))
            .clickable(onClick = onClick),
    ) {
        // The poster keeps a 3:4 shape, so with the default 108.dp width it is 144.dp tall.
        Box(Modifier.fillMaxWidth().aspectRatio(3f / 4f).clip(RoundedCornerShape(CbRadius.md))) {
            PosterImage(card.cover, card.title, Modifier.fillMaxSize())
            // 更新状态文字，叠在底部渐变条上。
            card.updateStatus?.takeIf { it.isNotBlank() }?.let {
                // The strip fills the card width and carries its own gradient, so the status text
                // stays readable however light the poster is.
                Text(
                    it, color = Color.White,
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xB3000000))))
                        .padding(horizontal = 6.dp, vertical = 5.dp),
                )
            }
            // Drawn after the status strip, so when both are present the line covers the bottom
            // 3.dp of that strip.
            if (progress != null) ProgressLine(progress, modifier = Modifier.align(Alignment.BottomCenter))
            // A missing, zero or negative score shows no badge. Locale.US keeps the decimal point
            // a period on every device locale, so a score of 7 prints "7.0".
            card.score?.takeIf { it > 0 }?.let {
                // The first padding keeps the badge 4.dp from the corner. The clip, background and
                // second padding then form the tinted chip itself.
                Text(
                    "%.1f".format(Locale.US, it), color = Color.White,
                    style = androidx.compose.material3.MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp)
                        .clip(RoundedCornerShape(4.dp)).background(c.brandHot.copy(alpha = 0.9f))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                )
            }
        }
        Text(
            card.title, color = c.foreground, style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp),
        )
        // The subtitle row is left out entirely when it is null or blank, so the card gets shorter
        // instead of keeping an empty line.
        if (!subtitle.isNullOrBlank()) Text(
            subtitle, color = c.foregroundSoft,
            style = androidx.compose.material3.MaterialTheme.typography.bodySmall,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
}

/** 状态胶囊。 */
@Composable
fun StatusPill(text: String, color: Color, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) rounds the corners by half the height, which gives fully round ends.
    // The fill is the text colour at 14% alpha, so one colour sets both the text and its pill.
    Text(
        text, color = color,
        style = androidx.compose.material3.MaterialTheme.typography.labelMedium,
        modifier = modifier.clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/**
 * Maps a status string to a pill colour: "processing", "resolved" and "rejected" each get their
 * own colour. Null or any other value falls back to brandHot. It is composable because it reads
 * CbTheme.colors.
 */
@Composable
fun statusColor(status: String?): Color = when (status) {
    "processing" -> CbTheme.colors.primary
    "resolved" -> Color(0xFF34D399)
    "rejected" -> CbTheme.colors.foregroundSoft
    else -> CbTheme.colors.brandHot
}

/** 未读小红点。 */
@Composable
fun UnreadDot(modifier: Modifier = Modifier) {
    // An 8.dp circle in the destructive colour, meant to sit next to unread items.
    Spacer(modifier.size(8.dp).clip(CircleShape).background(CbTheme.colors.destructive))
}

/** 「标题 副标 [全部›]」分区头。onClick 为 null 时不显示"全部"入口。 */
@Composable
fun RailHeader(title: String, subtitle: String?, onClick: (() -> Unit)?) {
    // The end padding is only 4.dp because the clickable "全部" row adds 12.dp of its own on each
    // side.
    Row(
        Modifier.fillMaxWidth().padding(start = CbTheme.spacing.pageHorizontal, top = 20.dp, end = 4.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, color = CbTheme.colors.foreground, style = androidx.compose.material3.MaterialTheme.typography.titleMedium)
        if (!subtitle.isNullOrBlank()) {
            Spacer(Modifier.width(8.dp))
            Text(subtitle, color = CbTheme.colors.foregroundSoft, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
        }
        // The weighted spacer takes all leftover width, which pushes the "全部" entry to the far end
        // of the row.
        Spacer(Modifier.weight(1f))
        // The 14.dp vertical padding sits inside the clickable area, so it enlarges the touch
        // target beyond the small text and arrow.
        if (onClick != null) Row(
            Modifier.clip(RoundedCornerShape(CbRadius.md)).clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("全部", color = CbTheme.colors.foregroundSoft, style = androidx.compose.material3.MaterialTheme.typography.bodySmall)
            // The auto-mirrored arrow flips to point left in right-to-left layouts.
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(16.dp), tint = CbTheme.colors.foregroundSoft)
        }
    }
}
