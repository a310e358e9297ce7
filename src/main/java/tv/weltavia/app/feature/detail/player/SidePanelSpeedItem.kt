/*
 * Draws one selectable speed row, and tapping it applies that speed and then closes the panel.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.player.PlaybackState

/** 速度面板 item{}：每个速度一行单选 [PanelOption]。 */
@Composable
fun LazyItemScope.SidePanelSpeedItem(
    items: List<Any?>,
    index: Int,
    playback: PlaybackState,
    actions: PlayerActions,
    onClose: () -> Unit,
) {
    // Accepts any Number, so an Int 2 becomes 2.0f and can be compared with the Float playback
    // speed.
    val speed = (items[index] as Number).toFloat()
    // The row is marked selected only on exact float equality with the current speed.
    PanelOption(
        label = "${fmtSpeed(speed)}x",
        selected = playback.speed == speed,
    ) { actions.onSpeed(speed); onClose() }
}
