/*
 * Draws a progress slider whose position and buffered amount are both 0–1 fractions, with a round
 * thumb that grows from 12 to 18 dp during a drag. The caller owns the position: each drag step
 * goes to onChange, and onDone fires when the gesture ends, so the seek can be committed then. The
 * custom track stacks three 3 dp bars: a faint full-width one, a brighter buffered one and an
 * activeColor played one.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.ranges.coerceIn

/** Seek bar — Slider with a buffered track and a thumb that grows while dragged. */
@Composable
internal fun SeekBar(
    value: Float,
    bufferedFraction: Float,
    onChange: (Float) -> Unit,
    onDone: () -> Unit,
    activeColor: Color,
    modifier: Modifier = Modifier,
) {
    // The source is remembered so one instance survives recomposition; the Slider emits its drag
    // interactions into it, which lets the thumb read the drag state.
    val interactionSource = remember { MutableInteractionSource() }
    // Becomes true while a drag interaction is active and false again on stop or cancel, which
    // recomposes the thumb at the new size.
    val isDragging by interactionSource.collectIsDraggedAsState()

    // Out-of-range input is clamped first, so 1.2 becomes 1 and -0.1 becomes 0; the track then
    // derives the played fraction from the slider state over its value range, so 0.25 in the
    // default 0..1 range fills a quarter of the width.
    Slider(
        value = value.coerceIn(0f, 1f),
        onValueChange = onChange,
        onValueChangeFinished = onDone,
        interactionSource = interactionSource,
        modifier = modifier,
        thumb = {
            Box(
                Modifier.size(if (isDragging) 18.dp else 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The circle has the same size as its centring box, so the outer box only reserves
                // layout space for the thumb.
                Box(
                    Modifier
                        .size(if (isDragging) 18.dp else 12.dp)
                        .background(activeColor, CircleShape)
                )
            }
        },
        track = { sliderState ->
            val fraction = ((sliderState.value - sliderState.valueRange.start) /
                    (sliderState.valueRange.endInclusive - sliderState.valueRange.start))
                .coerceIn(0f, 1f)
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Color.White.copy(alpha = 0.2f), RoundedCornerShape(2.dp))
            ) {
                // buffered
                Box(
                    Modifier
                        .fillMaxWidth(bufferedFraction.coerceIn(0f, 1f))
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.35f), RoundedCornerShape(2.dp))
                )
                // played
                Box(
                    Modifier
                        .fillMaxWidth(fraction)
                        .height(3.dp)
                        .background(activeColor, RoundedCornerShape(2.dp))
                )
            }
        }
    )
}
