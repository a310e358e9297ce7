/*
 * Home-feed poster cards: a ranked card with an oversized gradient rank numeral beside a 3:4
 * poster, and a continue-watching card with a progress bar and a text line under the poster. Each
 * card stacks its overlays inside a Box over PosterImage, then puts a title and a subtitle line
 * beneath. ContinueCard works out a progress fraction from the HistoryCard's watch record and gets
 * its subtitle from continueSubtitle. continueSubtitle is a plain function with no Compose state,
 * so it can be called outside composition.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import tv.weltavia.app.core.designsystem.component.CornerBadge
import tv.weltavia.app.core.designsystem.component.PosterImage
import tv.weltavia.app.core.designsystem.component.badgeLabel
import tv.weltavia.app.core.designsystem.component.cbClickable
import tv.weltavia.app.core.designsystem.component.formatScore
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard

/** top 卡海报宽度固定 112dp，高度按 3:4 派生。 */
val TopPosterWidth = 112.dp

/** top 卡左侧巨型数字占用的宽度。 */
val TopNumberWidth = 34.dp

/**
 * 排名卡：左侧巨型斜体排名数字，右侧 3:4 海报。
 * 排名 1-3 的数字用 brandHot 竖向渐变，4+ 用 foreground 竖向渐变。
 */
@Composable
fun TopRankCard(
    rank: Int,
    card: MediaCard,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The bound is inclusive and has no lower limit: ranks 1, 2 and 3 (and also 0 or negative
    // values) get the brandHot numeral, while rank 4 and above get the foreground numeral.
    val isTop3 = rank <= 3
    // Outer width is 34dp + 112dp = 146dp. The rank numeral sits in the leading 34dp strip, and
    // the column is pushed right past it.
    Box(modifier = modifier.width(TopNumberWidth + TopPosterWidth)) {
        // The start padding comes before width, so the 112dp poster column begins after the 34dp
        // number strip. Because cbClickable is applied after the padding, the number strip is not
        // part of the clickable column.
        Column(
            modifier =
                Modifier
                    .padding(start = TopNumberWidth)
                    .width(TopPosterWidth)
                    .clip(RoundedCornerShape(CbRadius.md))
                    .cbClickable(onClick = onClick),
        ) {
            // The 3:4 aspect ratio on the 112dp width gives a poster about 149.33dp tall; the rank
            // numeral's vertical offset depends on this height.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(3f / 4f)
                        .clip(RoundedCornerShape(CbRadius.md)),
            ) {
                PosterImage(url = card.cover, contentDescription = card.title, modifier = Modifier.fillMaxSize())
                CornerBadge(text = badgeLabel(card.badge), color = CbTheme.colors.brandHot, modifier = Modifier.align(Alignment.TopEnd))
                // The status strip appears only when updateStatus is non-null and not blank. Its
                // gradient darkens the bottom edge so the white label stays readable over the
                // artwork.
                card.updateStatus
                    ?.takeIf { it.isNotBlank() }
                    ?.let { status ->
                        Text(
                            text = status,
                            style = MaterialTheme.typography.labelSmall,
                            color = Color.White,
                            maxLines = 1,
                            modifier =
                                Modifier
                                    .align(Alignment.BottomEnd)
                                    .fillMaxWidth()
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(Color.Transparent, Color(0xB3000000)),
                                        ),
                                    ).padding(start = 26.dp, top = 10.dp, end = 6.dp, bottom = 4.dp),
                        )
                    }
            }
            Text(
                text = card.title,
                modifier = Modifier.padding(top = 6.dp),
                style = MaterialTheme.typography.titleSmall,
                color = CbTheme.colors.foreground,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A score is shown only when it is present and above zero, and null parts are dropped.
            // For example, a score of 0.0 with a category and a year gives "category · year"; if
            // all three are missing, the Text shows an empty string.
            val subtitle =
                listOfNotNull(card.score?.takeIf { it > 0.0 }?.let(::formatScore), card.category, card.year)
                    .joinToString(" · ")
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = CbTheme.colors.foregroundSoft,
                maxLines = 1,
            )
        }

        // The fill fades top to bottom, from full colour to 55% alpha for the top three and to 35%
        // alpha for the others.
        val numberBrush =
            Brush.verticalGradient(
                if (isTop3) {
                    listOf(CbTheme.colors.brandHot, CbTheme.colors.brandHot.copy(alpha = 0.55f))
                } else {
                    listOf(CbTheme.colors.foreground, CbTheme.colors.foreground.copy(alpha = 0.35f))
                },
            )
        // The numeral is declared after the Column, so it draws on top of the poster's left edge.
        // The negative letter spacing pulls multi-digit ranks closer together.
        Text(
            text = rank.toString(),
            maxLines = 1,
            style =
                TextStyle(
                    brush = numberBrush,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Black,
                    fontStyle = FontStyle.Italic,
                    letterSpacing = (-4).sp,
                    shadow =
                        Shadow(
                            color = Color(0xCC000000),
                            offset = Offset(2f, 3f),
                            blurRadius = 8f,
                        ),
                    // 行高与字号相同，让数字紧贴字形
                    lineHeight = 64.sp,
                ),
            modifier =
                Modifier
                    .align(Alignment.TopStart)
                    // 海报高 4*w/3，数字上移 62dp 使其压在海报底部附近
                    .offset(x = (-2).dp, y = TopPosterWidth * 4f / 3f - 62.dp),
        )
    }
}

/** 观看历史海报卡：封面底部显示观看进度条。 */
@Composable
fun ContinueCard(
    card: HistoryCard,
    width: Dp,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The caller sets the width, and the poster height follows from the 3:4 ratio.
    val watch = card.watch
    // Progress is null when the duration is missing or not positive. Otherwise it is a float
    // fraction clamped to 0..1: 300 of 1200 seconds gives 0.25, and 1500 of 1200 gives 1.0.
    val progress =
        (watch.durationSeconds ?: 0)
            .let { dur -> if (dur > 0) watch.progressSeconds.toFloat() / dur else null }
            ?.coerceIn(0f, 1f)
    Column(
        modifier =
            modifier
                .width(width)
                .clip(RoundedCornerShape(CbRadius.md))
                .cbClickable(onClick = onClick),
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(3f / 4f)
                    .clip(RoundedCornerShape(CbRadius.md)),
        ) {
            PosterImage(url = card.cover, contentDescription = card.title, modifier = Modifier.fillMaxSize())
            // 封面底部的渐变蒙层：透明 → 半透明黑，承载进度条
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(36.dp)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))),
                        ),
            )
            // 进度条；没有进度时仍显示一小段起点提示
            Box(
                modifier =
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.25f)),
            ) {
                // The 2% fallback width applies only when progress is null. A known progress of 0
                // gives a fill of zero width.
                Box(
                    modifier =
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth((progress ?: 0.02f))
                            .background(CbTheme.colors.primary),
                )
            }
        }
        Text(
            text = card.title,
            modifier = Modifier.padding(top = 6.dp),
            style = MaterialTheme.typography.titleSmall,
            color = CbTheme.colors.foreground,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The subtitle text comes from continueSubtitle, so it follows the same rules wherever
        // that function is used.
        Text(
            text = continueSubtitle(card),
            style = MaterialTheme.typography.bodySmall,
            color = CbTheme.colors.foregroundSoft,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** 进度文案：多集时显示"看到 <集名>"，否则"已看 N%"，都缺时兜底"继续观看"。 */
fun continueSubtitle(card: HistoryCard): String {
    val watch = card.watch
    // A blank episode name counts as missing, so it falls through to the percentage branch.
    val episodeName = watch.episodeName?.takeIf { it.isNotBlank() }
    // Integer division truncates, then the result is clamped to 0..100. For example, 599 seconds
    // of 1200 gives 49, and progress past the duration shows 100.
    val percent =
        watch.durationSeconds
            ?.takeIf { it > 0 }
            ?.let { (watch.progressSeconds * 100 / it).coerceIn(0, 100) }
    // The branches are checked in order, so an episode name takes priority over the percentage
    // when both exist.
    return when {
        // The episode name is used only for multi-episode titles. A single-episode entry with a
        // name still shows the percentage, or "继续观看" when the duration is unknown.
        episodeName != null && watch.episodeCount > 1 -> "看到 $episodeName"
        percent != null -> "已看 $percent%"
        else -> "继续观看"
    }
}
