/*
 * Press handler for the video player that ends a long-press speed boost once the finger lifts.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

suspend fun PressGestureScope.videoPlayerPressRelease(
    offset: Offset,
    boosting: MutableState<Boolean>,
    currentActions: State<PlayerActions>,
) {
    // 等待用户松手：若处于长按加速中则退出加速，速度恢复为 1x。
    tryAwaitRelease()
    // Acts only while boosting, so a plain tap leaves the speed alone.
    if (boosting.value) {
        boosting.value = false
        // Reading through State uses the latest PlayerActions rather than the one captured when
        // the gesture began.
        currentActions.value.onSpeed(1f)
    }
}
