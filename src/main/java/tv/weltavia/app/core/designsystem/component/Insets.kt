/*
 * Provides a full-screen page container that paints the theme background and pushes its content
 * below the status bar.
 */
package tv.weltavia.app.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Full-size page on the theme background, with its content padded below the status bar.
 */
@Composable
fun StatusBarInsetPage(content: @Composable () -> Unit) {
    // The background comes before statusBarsPadding, so the colour also fills the area behind the
    // status bar while only the content is inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(CbTheme.colors.background)
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        content()
    }
}
