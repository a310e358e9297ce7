package tv.weltavia.app.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * One colour palette.
 */
@Immutable
data class CbPalette(
    val primary: Color,
    val onPrimary: Color,
    val background: Color,
    val card: Color,
    val secondary: Color,
    val muted: Color,
    val border: Color,
    val foreground: Color,
    val foregroundSoft: Color,
    val brandHot: Color,
    val brandSignature: Color,
    val destructive: Color = Color(0xFF438FA6),
) {
    /** Emphasised text; the palette has no tone above [foreground]. */
    val foregroundStrong: Color get() = foreground

    /** Content on surfaces (icons, text), same as [foreground]. */
    val onSurface: Color get() = foreground

    /** Unselected card or chip that has focus. */
    val cardFocus: Color get() = secondary

    /** Text on [brandHot] fills. */
    val brandOn: Color get() = onPrimary

    /** Highlight tone for single items, the brand's hot colour. */
    val accent: Color get() = brandHot

    /** Error text, same as [destructive]. */
    val error: Color get() = destructive

    companion object {
        /**
         * Neutral omits destructive, so it takes the constructor default. onPrimary equals
         * background, so text on primary fills uses the page colour.
         */
        val Neutral = CbPalette(
            primary = Color(0xFF8AB4F8),
            onPrimary = Color(0xFF101418),
            background = Color(0xFF101418),
            card = Color(0xFF1B2026),
            secondary = Color(0xFF262C33),
            muted = Color(0xFF1F242A),
            border = Color(0xFF3A4048),
            foreground = Color(0xFFF1F3F5),
            foregroundSoft = Color(0xFFA9B0B8),
            brandHot = Color(0xFFFF8A65),
            brandSignature = Color(0xFF4F6D8A),
        )
    }
}
