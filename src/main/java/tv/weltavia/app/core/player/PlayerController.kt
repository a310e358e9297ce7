package tv.weltavia.app.core.player

import androidx.media3.common.Player
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Contract for the player core.
 *
 *  - [state]  — current playback state
 *  - [events] — one-shot signals
 *  - [player] — underlying Player instance
 */
interface PlayerController {
    /**
     * StateFlow always holds a value and skips re-emitting equal values, so an unchanged
     * PlaybackState copy does not notify collectors.
     */
    val state: StateFlow<PlaybackState>
    /**
     * Kept apart from state so one-shot signals are not held as current state.
     */
    val events: SharedFlow<PlayerEvent>

    /** Underlying player; views attach to this. Null once [release]d. */
    val player: Player?

    /** Last played position in ms, or null if there is none. */
    val lastPlayedPositionMs: Long?

    /** Load & start playing a new request. */
    fun play(request: PlayRequest)

    /** Resume playback. */
    fun resume()

    /** Pause playback. */
    fun pause()

    /** Stop playback. */
    fun stop()

    /** Seek to absolute position in ms. */
    fun seekTo(positionMs: Long)

    /** Set playback speed. */
    fun setSpeed(speed: Float)

    /** Manually switch to another line by index. */
    fun switchLine(index: Int)

    /** Release the underlying player instance. */
    fun release()
}
