/*
 * Picks the app's top-level screen from the startup view model's state. Once ready it shows the
 * main scaffold; otherwise it shows a startup layout with the app name above either a loading
 * message or an error with retry. Retry is passed straight to the view model.
 */
package tv.weltavia.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.R
import tv.weltavia.app.core.designsystem.component.ErrorState
import tv.weltavia.app.core.designsystem.component.LoadingState
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.feature.settings.ops.OpsOverlayHost
import tv.weltavia.app.startup.StartupViewModel

@Composable
fun WeltaViaRoot(model: StartupViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below started, so no new state arrives while the
    // screen is in the background.
    val state by model.state.collectAsStateWithLifecycle()
    Box(modifier = Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        // Binding the state to a local lets the Error branch smart-cast it to read message, which
        // the delegated property would not allow.
        when (val s = state) {
            StartupViewModel.UiState.Ready -> MainScaffold()
            StartupViewModel.UiState.Loading -> StartupScreen {
                LoadingState(message = "正在连接…")
            }
            is StartupViewModel.UiState.Error -> {
                // 错误提示叠在启动背景之上，同时叠加 Ops 浮窗。
                StartupScreen { ErrorState(message = s.message, onRetry = model::retry) }
                OpsOverlayHost()
            }
        }
    }
}

/** 启动页：应用名标题 + 占满剩余空间的内容区。 */
@Composable
private fun StartupScreen(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The weighted box takes all remaining height, so the Center arrangement has no spare
        // space and this spacer alone sets the title's offset.
        Spacer(Modifier.height(120.dp))
        Text(stringResource(R.string.app_name), color = CbTheme.colors.primary, style = MaterialTheme.typography.headlineSmall)
        // The box sets no content alignment, so content starts at its top-start corner.
        Box(modifier = Modifier.weight(1f)) { content() }
    }
}
