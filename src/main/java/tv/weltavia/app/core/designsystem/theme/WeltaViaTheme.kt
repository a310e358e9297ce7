/*
 * Sets up app theming from the site palette. It builds a dark Material colour scheme from that
 * palette, then provides the palette, spacing and typography as composition locals around
 * MaterialTheme.
 */
package tv.weltavia.app.core.designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import tv.weltavia.app.flavor.SiteBranding

/**
 * App theme: provides the site palette ([SiteBranding.palette]) as [CbTheme] values and maps it
 * onto the Material colour scheme, so Material components match the custom ones.
 */
@Composable
fun WeltaViaTheme(content: @Composable () -> Unit) {
    // The palette comes from SiteBranding and not from any system setting, and the scheme below is
    // always dark.
    val palette = SiteBranding.palette
    // Several Material roles share one palette colour. For example, surfaceContainerLow,
    // surfaceContainer and surfaceContainerHigh all use card, while Highest uses secondary.
    val colorScheme = darkColorScheme(
        primary = palette.primary,
        onPrimary = palette.onPrimary,
        secondary = palette.secondary,
        onSecondary = palette.foreground,
        tertiary = palette.brandHot,
        onTertiary = palette.onPrimary,
        background = palette.background,
        onBackground = palette.foreground,
        surface = palette.background,
        onSurface = palette.foreground,
        surfaceVariant = palette.muted,
        onSurfaceVariant = palette.foregroundSoft,
        surfaceContainerLowest = palette.background,
        surfaceContainerLow = palette.card,
        surfaceContainer = palette.card,
        surfaceContainerHigh = palette.card,
        surfaceContainerHighest = palette.secondary,
        outline = palette.border,
        outlineVariant = palette.muted,
        error = palette.destructive,
    )
    // CbSpacing and CbTypography are built with their defaults, the same values the locals fall
    // back to. Only the palette replaces LocalCbPalette's Neutral default.
    CompositionLocalProvider(
        LocalCbPalette provides palette,
        LocalCbSpacing provides CbSpacing(),
        LocalCbTypography provides CbTypography(),
    ) {
        // MaterialTheme sits inside the provider, so content reads matching values through both
        // CbTheme and MaterialTheme.
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
