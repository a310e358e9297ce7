/*
 * Provides a click modifier whose content shrinks while pressed. One interaction source drives
 * both the ripple and a pressed flag, and that flag drives a spring animation that scales the
 * content through a graphics layer.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.material3.ripple
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role

/**
 * Clickable with a ripple that also springs the content's scale to
 * [pressedScale] while it is pressed.
 */
fun Modifier.cbClickable(
    enabled: Boolean = true,
    pressedScale: Float = 0.96f,
    role: Role = Role.Button,
    onClick: () -> Unit,
): Modifier = composed {
    // This same remembered source must be passed to clickable below; otherwise the pressed flag
    // would never change and the scale would stay at 1f.
    val source = remember { MutableInteractionSource() }
    val isPressed = source.collectIsPressedAsState().value
    val targetScale = if (isPressed) pressedScale else 1f
    // With the default 0.96f, pressing springs the scale from 1f toward 0.96f, and releasing
    // springs it back to 1f.
    val scale = animateFloatAsState(
        targetValue = targetScale,
        animationSpec = spring(
            stiffness = 600f,
        ),
        label = "pressScale",
    )
    // Reads the animated value in the layer block, not during composition.
    val graphicsWithScale = remember(scale) {
        { scope: GraphicsLayerScope ->
            scope.scaleX = scale.value
            scope.scaleY = scale.value
        }
    }
    // The graphics layer wraps clickable, so the ripple is drawn inside the scaled layer and
    // shrinks with the content.
    graphicsLayer(graphicsWithScale).clickable(
        interactionSource = source,
        indication = ripple(),
        enabled = enabled,
        role = role,
        onClick = onClick,
    )
}
