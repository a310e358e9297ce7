/*
 * Exposes AppNavigator as a static composition local; reading it without an enclosing provider
 * throws IllegalStateException.
 */
@file:JvmName("AppNavigatorKt")

package tv.weltavia.app.core.navigation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** 从 Composable 树任意深度取到 [AppNavigator]。 */
val LocalAppNavigator: ProvidableCompositionLocal<AppNavigator> = staticCompositionLocalOf<AppNavigator> {
    error("AppNavigator 未提供（只能在 app 的 NavHost 内使用）")
}
