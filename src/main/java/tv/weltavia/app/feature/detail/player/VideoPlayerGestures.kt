/*
 * Tracks one touch gesture on the player surface and locks it into a single mode once the drag
 * passes touch slop. Horizontal drags move a seek target. Vertical drags change window brightness
 * on the left half and music stream volume on the right half. Every update writes GestureFeedback.
 * On release, a seek is committed through onSeek and the feedback is cleared.
 */
package tv.weltavia.app.feature.detail.player

import android.media.AudioManager
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.min
import tv.weltavia.app.core.player.PlaybackState

internal suspend fun AwaitPointerEventScope.handleVideoPlayerGestures(
    brightness: WindowBrightness,
    audio: AudioManager,
    currentPlayback: State<PlaybackState>,
    controlsVisible: MutableState<Boolean>,
    interaction: MutableLongState,
    feedback: MutableState<GestureFeedback?>,
    currentActions: State<PlayerActions>,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    val width = size.width.toFloat()
    val height = size.height.toFloat()
    val edge = 40.dp.toPx() // ignore touches that start near the top or bottom edge
    // A touch within 40dp of the top or bottom returns before tracking, so no mode or feedback is
    // set.
    if (down.position.y < edge || down.position.y > height - edge) return

    var total = Offset.Zero
    var mode = 0 // 0 = undecided, 1 = seek, 2 = brightness, 3 = volume
    // Start values are captured once, and later updates apply the total drag since down to them.
    val startPos = currentPlayback.value.positionMs
    val duration = currentPlayback.value.durationMs
    val startBrightness = brightness.get()
    // The floor of 1 keeps the division on the next line away from zero.
    val maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
    val startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVolume
    val slop = viewConfiguration.touchSlop
    var seekTarget = startPos

    while (true) {
        val event = awaitPointerEvent()
        // The loop ends when the tracked pointer vanishes or lifts.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if (!change.pressed) break
        total += change.positionChange()

        if (mode == 0) {
            when {
                // Horizontal wins only when x passes slop and exceeds y.
                abs(total.x) > slop && abs(total.x) > abs(total.y) -> mode = 1
                abs(total.y) > slop -> mode = if (down.position.x < width / 2) 2 else 3
            }
            if (mode != 0) touch(controlsVisible, interaction)
        }

        when (mode) {
            1 -> if (duration > 0L) {
                // A full-width drag spans at most five minutes. Dragging half the width right on a
                // ten-minute video adds 150000 ms, clamped to [0, duration].
                val range = min(duration, 300_000L).toFloat()
                val delta = ((total.x / width) * range).toLong()
                seekTarget = (startPos + delta).coerceIn(0L, duration)
                feedback.value = GestureFeedback.Seek(seekTarget, seekTarget - startPos, duration)
            }
            2 -> {
                // Dragging up lowers y and raises the value. A full-height drag changes it by 1.2.
                val v = (startBrightness - total.y / height * 1.2f).coerceIn(0.01f, 1f)
                brightness.set(v)
                feedback.value = GestureFeedback.Brightness(v)
            }
            3 -> {
                val v = (startVolume - total.y / height * 1.2f).coerceIn(0f, 1f)
                // toInt truncates, so with v=0.5 and a max of 15 the volume is set to 7.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, (v * maxVolume).toInt(), 0)
                feedback.value = GestureFeedback.Volume(v)
            }
        }

        if (mode != 0) change.consume()
    }

    // The Seek check limits this to drags where duration was positive and a seek update actually
    // ran.
    if (mode == 1 && feedback.value is GestureFeedback.Seek) {
        currentActions.value.onSeek(seekTarget)
    }
    feedback.value = null
}
