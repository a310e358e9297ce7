package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.clickable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier

/** 当前内容是否处于获焦主题下（遥控器焦点）；未提供时为 false。 */
val LocalIsFocusedThemed = compositionLocalOf { false }

/** 可点击且可由遥控器方向键获焦的元素。 */
fun Modifier.cbFocusable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
