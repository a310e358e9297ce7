package tv.weltavia.app.core.designsystem.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf

val LocalCbPalette = staticCompositionLocalOf { CbPalette.Neutral }
val LocalCbSpacing = staticCompositionLocalOf { CbSpacing() }
val LocalCbTypography = staticCompositionLocalOf { CbTypography() }

/**
 * The theme values in effect, as provided by [WeltaViaTheme]. Read during composition, so they
 * follow the active palette.
 */
object CbTheme {
    val colors: CbPalette
        @Composable
        @ReadOnlyComposable
        get() = LocalCbPalette.current

    val spacing: CbSpacing
        @Composable
        @ReadOnlyComposable
        get() = LocalCbSpacing.current

    val typography: CbTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalCbTypography.current
}
