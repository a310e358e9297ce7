/*
 * Builds the Compose sections of a movie detail page: the tappable title header, the
 * favorite/like/share/feedback action row, section title rows, playback line chips, the
 * cross-device resume banner, the cast row, the recommendation row, the scrollable synopsis body
 * and the offline empty state. Each composable is stateless apart from per-item focus flags. Each
 * takes already-loaded data (MovieDetail, DetailUiState, CrossResume, lists) plus callbacks, so
 * every user action is passed back up to the caller. metaLine and formatCount are plain string
 * helpers shared by the header, the action row and the synopsis, so those places format text the
 * same way.
 */
package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.component.formatScore
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.model.PersonRef
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.feature.detail.CrossResume
import tv.weltavia.app.feature.detail.DetailUiState
import tv.weltavia.app.feature.detail.logic.formatTime

/** 标题 + 评分 + 元信息 + 编辑寄语，点击 → 简介。 */
@Composable
fun InfoHeader(d: MovieDetail, onOpenSynopsis: () -> Unit) {
    // The whole header is one click target, so tapping the title, score, meta line or editor note
    // all call onOpenSynopsis; clickable comes before padding so the padded area is tappable too.
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpenSynopsis)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // Title and score share one row; the score part is drawn only when d.score is non-null.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f, fill = false) lets a long title shrink and ellipsize so the score stays
            // visible, while a short title keeps its natural width instead of stretching.
            Text(
                d.title,
                style = MaterialTheme.typography.titleLarge,
                color = CbTheme.colors.foreground,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
            // A null score hides the spacer, star and number together, so no gap is left behind.
            d.score?.let {
                Spacer(Modifier.width(8.dp))
                Icon(
                    Icons.Filled.Star,
                    contentDescription = null,
                    tint = CbTheme.colors.brandHot,
                    modifier = Modifier.size(16.dp),
                )
                Text(
                    formatScore(it),
                    style = MaterialTheme.typography.titleMedium,
                    color = CbTheme.colors.brandHot,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.height(6.dp))
        // The meta text takes all leftover width through weight(1f), which pushes the 简介 label and
        // arrow to the right edge; a long meta line is cut to one line with an ellipsis.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                metaLine(d),
                style = MaterialTheme.typography.bodySmall,
                color = CbTheme.colors.foregroundSoft,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            Text("简介", style = MaterialTheme.typography.labelMedium, color = CbTheme.colors.foregroundSoft)
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = CbTheme.colors.foregroundSoft,
                modifier = Modifier.size(16.dp),
            )
        }
        // The note shows only when it has non-blank text, so null, empty and whitespace-only notes
        // add no spacer or quotes.
        if (!d.editorNote.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(
                "「${d.editorNote}」",
                style = MaterialTheme.typography.bodySmall,
                color = CbTheme.colors.primary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// 类目 · 年份 · 前 3 个标签 · 更新状态，空项跳过
fun metaLine(d: MovieDetail): String = listOfNotNull(
    d.category?.takeIf { it.isNotBlank() },
    d.year?.takeIf { it.isNotBlank() },
    d.tags.take(3).joinToString(" ") { it.name }.takeIf { it.isNotBlank() },
    d.updateStatus?.takeIf { it.isNotBlank() },
).joinToString(" · ")

// ───── 动作行：收藏 · 点赞 · 分享 · 反馈 ────────────────────────────────

fun formatCount(n: Long): String = when {
    // 1_0000_0000 is 100,000,000 grouped in Chinese four-digit units; for example 250,000,000
    // gives "2.5亿".
    n >= 1_0000_0000 -> "%.1f亿".format(n / 1e8)
    // Counts from 10,000 up to just below 100,000,000 use one decimal of 万, so 123456 gives
    // "12.3万"; smaller counts, including 0 and negatives, print as plain digits.
    n >= 10_000 -> "%.1f万".format(n / 10_000.0)
    else -> n.toString()
}

/**
 * Lays out four equal-width buttons spread with SpaceAround; only favorite and like reflect state
 * from DetailUiState, while share and feedback are always unhighlighted.
 */
@Composable
fun ActionRow(
    ui: DetailUiState,
    onFavorite: () -> Unit,
    onLike: () -> Unit,
    onShare: () -> Unit,
    onFeedback: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        // Favorite switches between a filled and an outlined heart, and uses favoriteVerb from the
        // UI state so the verb text is not fixed here.
        ActionButton(
            icon = if (ui.favorited) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            label = if (ui.favorited) "已${ui.favoriteVerb}" else buildString {
                append(ui.favoriteVerb)
                if (ui.favoriteCount > 0L) append(" ${formatCount(ui.favoriteCount)}")
            },
            highlighted = ui.favorited,
            onClick = onFavorite,
        )
        // The like label shows the formatted count when positive and falls back to the word 点赞 at
        // zero, while the filled or outlined thumb marks whether the user liked it.
        ActionButton(
            icon = if (ui.liked) Icons.Filled.ThumbUp else Icons.Outlined.ThumbUp,
            label = if (ui.likeCount > 0L) formatCount(ui.likeCount) else "点赞",
            highlighted = ui.liked,
            onClick = onLike,
        )
        ActionButton(
            icon = Icons.Outlined.Share,
            label = "分享",
            highlighted = false,
            onClick = onShare,
        )
        ActionButton(
            icon = Icons.Outlined.Feedback,
            label = "反馈",
            highlighted = false,
            onClick = onFeedback,
        )
    }
}

/**
 * A single icon-over-label button used only by ActionRow; highlighted picks the primary color for
 * both icon and text.
 */
@Composable
private fun ActionButton(
    icon: ImageVector,
    label: String,
    highlighted: Boolean,
    onClick: () -> Unit,
) {
    // The fixed 76dp width keeps the four buttons aligned even when labels differ in length; clip
    // comes before clickable so the press ripple follows the rounded corners.
    Column(
        Modifier
            .heightIn(min = 56.dp)
            .width(76.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val tint = if (highlighted) CbTheme.colors.primary else CbTheme.colors.foregroundSoft
        // The label doubles as the icon's content description, so screen readers announce the same
        // text shown below the icon.
        Icon(icon, contentDescription = label, tint = tint, modifier = Modifier.size(22.dp))
        Spacer(Modifier.height(4.dp))
        Text(
            label,
            style = MaterialTheme.typography.labelSmall,
            color = if (highlighted) CbTheme.colors.primary else CbTheme.colors.foregroundSoft,
            maxLines = 1,
        )
    }
}

// ───── 「看全剧 N 集」之类的小节标题行 ──────────────────────────────────────────

@Composable
fun SectionTitle(
    title: String,
    subtitle: String? = null,
    actionLabel: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // The row becomes clickable only when onClick is given, and the 48dp minimum height keeps the
    // tap target usable.
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            style = MaterialTheme.typography.titleMedium,
            color = CbTheme.colors.foreground,
        )
        // The subtitle uses weight(1f, fill = false) so it shrinks and ellipsizes before squeezing
        // the action label, but does not stretch when short.
        if (subtitle != null) {
            Spacer(Modifier.width(8.dp))
            Text(
                subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = CbTheme.colors.foregroundSoft,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
        }
        // This weighted spacer absorbs the free width and pushes the action label and arrow to the
        // right edge.
        Spacer(Modifier.weight(1f))
        // The action label and arrow are drawn whenever actionLabel is set, even if onClick is
        // null.
        if (actionLabel != null) {
            Text(
                actionLabel,
                style = MaterialTheme.typography.labelMedium,
                color = CbTheme.colors.foregroundSoft,
            )
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = CbTheme.colors.foregroundSoft,
                modifier = Modifier.size(16.dp),
            )
        }
    }
}

// ───── 播放线路 chips ───────────────────────────────────────────────────

@Composable
fun LineChips(
    names: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Chips are indexed by position, so selectedIndex must match an index in names; a value
        // outside the list leaves every chip unselected.
        items(names.size) { index ->
            val name = names[index]
            val selected = index == selectedIndex
            // Each chip keeps its own focus flag across recompositions; it only affects the
            // background, not the text color.
            var focused by remember { mutableStateOf(false) }
            // Selection wins over focus: a selected chip stays primary-colored even while focused,
            // and an unselected focused chip uses cardFocus.
            val bg = when {
                selected -> CbTheme.colors.primary
                focused -> CbTheme.colors.cardFocus
                else -> CbTheme.colors.card
            }
            val fg = if (selected) CbTheme.colors.onPrimary else CbTheme.colors.foreground
            // onFocusChanged is placed before cbFocusable so it sees the focus state that modifier
            // brings, and clip comes before background so the fill takes the rounded shape.
            Box(
                Modifier
                    .onFocusChanged { focused = it.hasFocus }
                    .cbFocusable(onClick = { onSelect(index) })
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(CbTheme.spacing.radiusSm))
                    .background(bg)
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(name, color = fg, style = MaterialTheme.typography.labelLarge, maxLines = 1)
            }
        }
    }
}

// ───── 跨设备续播横条 ─────────────────────────────────────────────────────

@Composable
fun CrossResumeBanner(
    cr: CrossResume,
    onContinue: () -> Unit,
    onDismiss: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(CbTheme.colors.brandSignature.copy(alpha = 0.35f))
            .padding(start = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // positionSec is turned into a Long for formatTime, and the text takes all width left over
        // after the two fixed buttons.
        Text(
            "上次看到 ${cr.episodeLabel} ${formatTime(cr.positionSec.toLong())}",
            style = MaterialTheme.typography.bodySmall,
            color = CbTheme.colors.foreground,
            modifier = Modifier.weight(1f),
        )
        // Continue and dismiss are separate 44dp-high tap targets, so a tap on one never triggers
        // the other.
        Box(
            Modifier
                .heightIn(min = 44.dp)
                .clickable(onClick = onContinue)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "继续观看",
                style = MaterialTheme.typography.labelLarge,
                color = CbTheme.colors.primary,
            )
        }
        Box(
            Modifier
                .heightIn(min = 44.dp)
                .clickable(onClick = onDismiss)
                .padding(horizontal = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "✕",
                style = MaterialTheme.typography.labelLarge,
                color = CbTheme.colors.foregroundSoft,
            )
        }
    }
}

// ───── 演员 / 导演 横向行 ───────────────────────

@Composable
fun CastRow(directors: List<PersonRef>, actors: List<PersonRef>, onPerson: (PersonRef, String) -> Unit) {
    // Directors come first, then actors, each paired with a display label that also decides color
    // and the role string passed to onPerson.
    val items = directors.map { it to "导演" } + actors.map { it to "演员" }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The role is part of the key, so a person listed as both director and actor still gets
        // two separate keys.
        items(items.size, key = { idx ->
            val (p, role) = items[idx]
            "$role-${p.id}-${p.name}"
        }) { idx ->
            val (p, role) = items[idx]
            // The focus flag brightens the name only; the role label color depends solely on the
            // role.
            var focused by remember { mutableStateOf(false) }
            // The click maps the Chinese display label back to "director" or "actor" before
            // calling onPerson.
            Column(
                Modifier
                    .widthIn(min = 72.dp)
                    .heightIn(min = 44.dp)
                    .onFocusChanged { focused = it.hasFocus }
                    .focusable()
                    .cbFocusable(onClick = { onPerson(p, if (role == "导演") "director" else "actor") }),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Directors get the accent color to set them apart from actors in the single mixed
                // row.
                val roleColor = if (role == "导演") CbTheme.colors.accent else CbTheme.colors.foregroundSoft
                Text(
                    role,
                    style = MaterialTheme.typography.labelSmall,
                    color = roleColor,
                    maxLines = 1,
                )
                val nameColor = if (focused) CbTheme.colors.foreground else CbTheme.colors.foregroundSoft
                // softWrap = false with one line and ellipsis keeps long names from growing the
                // item vertically.
                Text(
                    p.name,
                    style = MaterialTheme.typography.bodySmall,
                    color = nameColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                )
            }
        }
    }
}

/**
 * The tracker and the exposure registry are created once here and shared with every item, so
 * exposure state belongs to the row and not to single cards.
 */
@Composable
fun RecommendRow(items: List<MediaCard>, movieId: Long, onClick: (MediaCard) -> Unit) {
    val tracker = rememberTracker()
    // 曝光记录随 movieId 重置
    val exposure = rememberExposureRegistry(movieId)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(CbTheme.spacing.cardGap),
    ) {
        // Keying items by card id keeps each item's remembered state tied to its card when the
        // list is reordered or replaced.
        items(items.size, key = { items[it].id }) { idx ->
            RecommendRowItemContent(items, idx, tracker, exposure, onClick)
        }
    }
}

@Composable
fun SynopsisContent(d: MovieDetail, onPerson: (PersonRef, String) -> Unit) {
    // The whole synopsis scrolls as one column; the two padding calls stack, giving 20dp on both
    // sides plus 32dp at the bottom.
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            d.title,
            style = MaterialTheme.typography.titleLarge,
            color = CbTheme.colors.foreground,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        // Reuses metaLine so the meta text here matches the header exactly.
        Text(metaLine(d), style = MaterialTheme.typography.bodySmall, color = CbTheme.colors.foregroundSoft)
        // The view count line is skipped at zero, so new or untracked titles show no "0 次播放".
        if (d.stats.views > 0L) {
            Spacer(Modifier.height(4.dp))
            Text(
                "${formatCount(d.stats.views)} 次播放",
                style = MaterialTheme.typography.bodySmall,
                color = CbTheme.colors.foregroundSoft,
            )
        }
        // The cast heading and row appear only when at least one director or actor exists, so no
        // empty heading is shown.
        if (d.directors.isNotEmpty() || d.actors.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text(
                "演职员",
                style = MaterialTheme.typography.titleSmall,
                color = CbTheme.colors.foreground,
            )
            Spacer(Modifier.height(8.dp))
            CastRow(d.directors, d.actors, onPerson)
        }
        if (d.tags.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // At most six tags are shown, in a single non-wrapping Row, so very long tag names
                // can run past the screen edge.
                d.tags.take(6).forEach { tag ->
                    Text(
                        tag.name,
                        style = MaterialTheme.typography.labelMedium,
                        color = CbTheme.colors.foregroundSoft,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(CbTheme.colors.muted)
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    )
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(
            "简介",
            style = MaterialTheme.typography.titleSmall,
            color = CbTheme.colors.foreground,
        )
        Spacer(Modifier.height(8.dp))
        // A blank or whitespace-only description is replaced with the 暂无简介 placeholder, so the
        // section is never empty.
        Text(
            d.description.ifBlank { "暂无简介" },
            style = MaterialTheme.typography.bodyMedium,
            color = CbTheme.colors.foregroundSoft,
        )
    }
}

// ───── 离线空态 ────────────────────────────────────────────────────────

@Composable
fun OfflineContent(onBack: () -> Unit) {
    // The full-width column centers its contents, and the 80dp top spacer pushes the message down
    // from the top.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(80.dp))
        Text("📼", style = MaterialTheme.typography.displaySmall)
        Spacer(Modifier.height(16.dp))
        Text(
            "该影片不存在或已下架",
            style = MaterialTheme.typography.titleMedium,
            color = CbTheme.colors.foreground,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "去看看其他精彩内容吧",
            style = MaterialTheme.typography.bodySmall,
            color = CbTheme.colors.foregroundSoft,
        )
        Spacer(Modifier.height(20.dp))
        // A 22dp corner radius on a 44dp-high box gives a pill shape; clip comes before background
        // and clickable so both fill and ripple follow it.
        Box(
            Modifier
                .height(44.dp)
                .clip(RoundedCornerShape(22.dp))
                .background(CbTheme.colors.primary)
                .clickable(onClick = onBack)
                .padding(horizontal = 28.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("返回", color = CbTheme.colors.onPrimary, style = MaterialTheme.typography.labelLarge)
        }
    }
}
