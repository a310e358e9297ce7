/*
 * Shows a new-badge labelled with the available update version, prefixed with "v".
 */
package tv.weltavia.app.feature.settings

import androidx.compose.runtime.Composable

/** 显示可用更新版本号的徽标。 */
@Composable
private fun UpdateBadge(state: SettingsUiState) {
    NewBadge("v${state.updateAvailable}")
}
