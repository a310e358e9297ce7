package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** 可点击且可由遥控器方向键获焦的元素。 */
fun Modifier.cbFocusable(onClick: () -> Unit): Modifier = clickable(onClick = onClick)
