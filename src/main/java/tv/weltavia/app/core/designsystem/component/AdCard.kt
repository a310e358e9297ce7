/*
 * Draws a promoted item as a card in a content feed. The cover URL is picked by orientation, and
 * the cover is cropped to the orientation's aspect ratio with rounded corners. Over the cover go a
 * bottom gradient bar with the title and an optional CTA pill, and an AdLabel badge in the
 * top-left corner. Below the cover, one line shows the advertiser (or the title) and a promo tag.
 * AdLabel can also be used on its own elsewhere.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import tv.weltavia.app.core.model.AdItem

/**
 * 推广卡 (内容流里的展位)。封面上叠加：
 *  - 左上"广告"标角标
 *  - 底部渐变条：标题 + CTA 角标 (圆角 pill)
 * 封面下方一行显示广告主 (advertiser, 缺省用标题) 与"推广"标记。
 *
 * 图片竖横由 [orientation] 控制。
 */
@Composable
fun AdCard(
    item: AdItem,
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
    onClick: (() -> Unit)? = null,
) {
    // Portrait uses coverPortrait only when it is non-blank, and otherwise falls back to cover.
    // For example, coverPortrait = " " gives cover. Landscape always uses cover.
    val coverUrl = if (orientation == CardOrientation.Portrait) {
        item.coverPortrait?.takeIf { it.isNotBlank() } ?: item.cover
    } else {
        item.cover
    }
    Column(modifier = modifier) {
        // Children of a Box draw in order, so the image goes first, the gradient bar next and the
        // badge last, which keeps the badge on top. Click handling is attached only when onClick
        // is non-null, after the clip to the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(orientation.ratio)
                .clip(RoundedCornerShape(CbRadius.md))
                .then(if (onClick != null) Modifier.cbClickable(onClick = onClick) else Modifier),
        ) {
            PosterImage(coverUrl, item.title, Modifier.fillMaxSize())
            // 底部渐变条：标题 + CTA 角标
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xCC000000))))
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // weight(1f) gives the title whatever width the CTA pill leaves, so a long title
                // is cut with an ellipsis instead of pushing the pill out of the bar.
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium,
                )
                // CTA 角标
                if (!item.cta.isNullOrBlank()) {
                    // The guard above already ensures cta is non-blank, and orEmpty just supplies
                    // a non-null String for the text parameter. RoundedCornerShape(50) means 50
                    // percent corners, which makes the pill shape.
                    Text(
                        text = item.cta.orEmpty(),
                        style = MaterialTheme.typography.labelSmall,
                        color = CbTheme.colors.onPrimary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(CbTheme.colors.primary)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        maxLines = 1,
                    )
                }
            }
            // "广告"标角标
            AdLabel(modifier = Modifier.align(Alignment.TopStart).padding(6.dp))
        }
        // This caption row sits outside the clipped Box, so it is not clickable.
        Row(
            modifier = Modifier.padding(top = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // fill = false lets a long name shrink and ellipsize without stretching the row, so
            // "推广" stays right after the text rather than at the far end.
            Text(
                text = item.advertiser?.takeIf { it.isNotBlank() } ?: item.title,
                modifier = Modifier.weight(1f, fill = false),
                color = CbTheme.colors.foregroundSoft,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = "推广",
                color = CbTheme.colors.border,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** 广告小标角标 (半透明深底白字) */
@Composable
fun AdLabel(modifier: Modifier = Modifier, text: String = "广告") {
    // The clip comes before the background so the dark fill follows the rounded corners, and the
    // padding comes after it so the fill extends around the text.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = Color.White.copy(alpha = 0.92f),
        modifier = modifier
            .clip(RoundedCornerShape(CbRadius.sm))
            .background(Color(0x8C000000))
            .padding(horizontal = 5.dp, vertical = 1.dp),
    )
}

@Preview(showBackground = true)
@Composable
private fun AdCardPreview() {
    WeltaViaTheme {
    }
}
