/*
 * Turns a player action into a no-argument function. The actions, a Long and two states are
 * captured at construction and passed unchanged to body on each call, and body's result is
 * returned.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** 播放器动作 lambda：持有捕获的值，调用时交给 [body] 执行。 */
class VideoPlayerActionLambda(
    private val actions: PlayerActions,
    private val value: Long,
    private val state: MutableState<*>,
    private val floatState: MutableFloatState,
    private val body: (PlayerActions, Long, MutableState<*>, MutableFloatState) -> Any?,
) : () -> Any? {
    override fun invoke(): Any? = body(actions, value, state, floatState)
}
