/*
 * Fixed corner-radius scale in dp, from 6 to 16; CbSpacing.radiusSm reads sm.
 */
package tv.weltavia.app.core.designsystem.theme

import androidx.compose.ui.unit.dp

object CbRadius {
    val sm = 6.dp
    val md = 8.dp
    val lg = 12.dp
    val xl = 16.dp
}
