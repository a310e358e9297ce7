/*
 * Draws loading placeholders for card layouts. The shimmer modifier animates a diagonal gradient
 * in theme colors. SkeletonBox clips a box to a shape and applies the shimmer, and the card, grid
 * and rail skeletons stack those boxes. Each box gets its own transition, so no animation state is
 * shared between boxes.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** Shimmer background using theme colors. */
fun Modifier.shimmer(): Modifier = composed {
    // composed creates a separate transition for each modified element. offset runs linearly from
    // -1 to 2 over 1300 ms, then jumps back to -1.
    val transition = rememberInfiniteTransition(label = "shimmer")
    val offset by transition.animateFloat(
        initialValue = -1f,
        targetValue = 2f,
        animationSpec = infiniteRepeatable(tween(1300, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerX",
    )
    val base = CbTheme.colors.muted
    val highlight = CbTheme.colors.secondary
    // The gradient spans 600 px across and 300 px down, with the highlight at x = offset * 600.
    // That puts it at -600 when a cycle starts and at 1200 when it ends, and the clamped ends show
    // the base color outside the band.
    background(
        Brush.linearGradient(
            colors = listOf(base, highlight, base),
            start = Offset(offset * 600f - 300f, 0f),
            end = Offset(offset * 600f + 300f, 300f),
        ),
    )
}

/** Rounded skeleton box. */
@Composable
fun SkeletonBox(
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(CbRadius.sm),
) = Box(modifier.clip(shape).shimmer())

/** Skeleton placeholder for a movie card: poster and two text lines. */
@Composable
fun MovieCardSkeleton(
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
) = Column(modifier) {
    // The poster fills the column width and takes its height from orientation.ratio. The text
    // lines below are 80% and 50% of that width.
    SkeletonBox(
        Modifier
            .fillMaxWidth()
            .aspectRatio(orientation.ratio),
        shape = RoundedCornerShape(CbRadius.md),
    )
    Spacer(Modifier.height(8.dp))
    SkeletonBox(Modifier.fillMaxWidth(0.8f).height(12.dp))
    Spacer(Modifier.height(6.dp))
    SkeletonBox(Modifier.fillMaxWidth(0.5f).height(10.dp))
}

/** Grid of skeleton cards for loading states. */
@Composable
fun PosterGridSkeleton(
    modifier: Modifier = Modifier,
    columns: Int = 3,
    rows: Int = 3,
    padding: Dp = 16.dp,
    spacing: Dp = 10.dp,
) = Column(
    modifier = modifier.padding(horizontal = padding),
    verticalArrangement = Arrangement.spacedBy(16.dp),
) {
    repeat(rows) {
        Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
            // weight(1f) shares the width left after padding and gaps equally, so three columns
            // each get (width - 32 dp - 20 dp) / 3. A rows or columns value of zero draws nothing.
            repeat(columns) { MovieCardSkeleton(Modifier.weight(1f)) }
        }
    }
}

/** Title placeholder above a rail of skeleton cards. */
@Composable
fun RailSkeleton(
    modifier: Modifier = Modifier,
    orientation: CardOrientation = CardOrientation.Portrait,
    width: Dp = if (orientation == CardOrientation.Portrait) 112.dp else 200.dp,
    count: Int = 4,
) = Column(modifier) {
    // The horizontal padding lines the title bar up with the 16 dp start inset of the cards.
    SkeletonBox(
        Modifier
            .padding(horizontal = 16.dp)
            .width(120.dp)
            .height(18.dp),
    )
    Spacer(Modifier.height(12.dp))
    Row(
        Modifier.padding(start = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Cards have a fixed width, so the row's length grows with count: four portrait cards take
        // 4 × 112 + 3 × 10 = 478 dp.
        repeat(count) { MovieCardSkeleton(Modifier.width(width), orientation) }
    }
}
