/*
 * Closed set of gesture readings: volume or brightness values, or a seek target, delta and
 * duration in ms.
 */
package tv.weltavia.app.feature.detail.player

sealed interface GestureFeedback {
    data class Volume(val value: Float) : GestureFeedback
    data class Brightness(val value: Float) : GestureFeedback
    data class Seek(val targetMs: Long, val deltaMs: Long, val durationMs: Long) : GestureFeedback
}
