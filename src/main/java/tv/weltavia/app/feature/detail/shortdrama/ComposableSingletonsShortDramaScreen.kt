/*
 * Holds one shared composable lambda that draws a white back-arrow icon, mirrored for
 * right-to-left layouts, with the existing content description, for reuse as back-button content.
 */
package tv.weltavia.app.feature.detail.shortdrama

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsShortDramaScreen {
    val lambda1: @Composable () -> Unit = @Composable {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "返回",
            tint = Color.White,
        )
    }
}
