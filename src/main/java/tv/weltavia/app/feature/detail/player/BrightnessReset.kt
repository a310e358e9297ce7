/*
 * Restores the window brightness through reset() when the owning Compose disposable effect is
 * disposed.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.runtime.DisposableEffectResult

internal class BrightnessReset(private val brightness: WindowBrightness) : DisposableEffectResult {
    override fun dispose() {
        brightness.reset()
    }
}
