package tv.weltavia.app.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Text styles the theme adds beside MaterialTheme.typography.
 */
@Immutable
data class CbTypography(
    /** Secondary body text (tabs, dense lists). */
    val body2: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, letterSpacing = 0.25.sp),
)
