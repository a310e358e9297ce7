/*
 * Wraps touch as a no-argument callable, binding the controls-visibility and interaction states it
 * was constructed with.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

private class ControlsTouchAction(
    private val controlsVisible: MutableState<Boolean>,
    private val interaction: MutableLongState,
) : () -> Unit {
    override fun invoke() = touch(controlsVisible, interaction)
}
