package tv.weltavia.app.ui

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import tv.weltavia.app.core.designsystem.theme.CbTheme

/** 全局通知条（登录失效等），配色取主题。 */
@Composable
fun MainSnackbarHost(state: SnackbarHostState) {
    SnackbarHost(state) { data ->
        Snackbar(
            snackbarData = data,
            containerColor = CbTheme.colors.card,
            contentColor = CbTheme.colors.foreground,
            actionColor = CbTheme.colors.primary,
        )
    }
}
