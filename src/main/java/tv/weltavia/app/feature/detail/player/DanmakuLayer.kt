/*
 * Draws scrolling comments: a loop keyed on engine advances it with step once per frame while
 * playing, or every 120 ms with zero delta while paused, then bumps tick. The Canvas reads tick so
 * it redraws, draws engine.active, and writes its size into viewport for the loop; steps before
 * the first draw see 0 by 0.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import tv.weltavia.app.core.model.DanmakuItem

@Composable
fun DanmakuLayer(
    engine: DanmakuEngine,
    items: List<DanmakuItem>,
    mine: List<DanmakuItem>,
    positionMs: () -> Long,
    isPlaying: Boolean,
    fontScale: Float,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    // Rebuilt only when fontScale changes; a fontScale of 1.25 gives 20 sp text.
    val baseStyle = remember(fontScale) {
        TextStyle(
            fontSize = (16 * fontScale).sp,
            fontWeight = FontWeight.Medium,
            shadow = Shadow(color = Color(0xCC000000), offset = Offset(1f, 1f), blurRadius = 3f),
        )
    }
    // 用一个变化的 long 来触发重绘
    val tick = remember { mutableLongStateOf(0L) }
    // 视口尺寸由 Canvas 自己回填
    val viewport = remember { floatArrayOf(0f, 0f) }
    // 用 rememberUpdatedState 避免 isPlaying / positionMs 变化时重启渲染循环；
    // 渲染循环只在 engine 切换时重启。
    val isPlayingState = rememberUpdatedState(isPlaying)
    val positionState = rememberUpdatedState(positionMs)
    val baseStyleState = rememberUpdatedState(baseStyle)

    // Re-sends both lists when either key changes, without restarting the frame loop.
    LaunchedEffect(items, mine) { engine.setItems(items, mine) }

    LaunchedEffect(engine) {
        // Holds the previous withFrameMillis time in milliseconds; 0 means there is no previous
        // frame.
        var lastNanos = 0L
        while (isActive) {
            if (!isPlayingState.value) {
                engine.step(0, false, positionState.value(), viewport[0], viewport[1], measurer, baseStyleState.value)
                // Cleared so the first frame after resuming uses 16 ms, not the whole paused gap.
                lastNanos = 0L
                delay(120)
                tick.longValue += 1
            } else {
                withFrameMillis { now ->
                    val delta = if (lastNanos == 0L) 16L else (now - lastNanos).coerceIn(0, 100)
                    lastNanos = now
                    engine.step(delta, true, positionState.value(), viewport[0], viewport[1], measurer, baseStyleState.value)
                    tick.longValue = now
                }
            }
        }
    }

    Canvas(modifier = modifier) {
        // Written while drawing and read by the loop on its next step, so a resize reaches the
        // engine one step later.
        viewport[0] = size.width
        viewport[1] = size.height
        // 触发重读 tick
        @Suppress("UNUSED_VARIABLE")
        val touched = tick.longValue
        engine.active.forEach { a ->
            // 自己的弹幕加描边高亮
            if (a.mine) {
                // The outline is the text box widened by 6 px on each side and 2 px top and
                // bottom.
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.9f),
                    topLeft = Offset(a.x - 6f, a.y - 2f),
                    size = Size(a.layout.size.width + 12f, a.layout.size.height + 4f),
                    cornerRadius = CornerRadius(8f, 8f),
                    style = Stroke(width = 2f),
                )
            }
            drawText(textLayoutResult = a.layout, topLeft = Offset(a.x, a.y))
        }
    }
}
