package tv.weltavia.app.feature.mine

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.AppNavigator

const val PAGE_KEY_MINE = "mine"
const val PAGE_KEY_MINE_LIST = "mine-type"
const val SECTION_CONTINUE = "continue"
const val SECTION_LIST = "list"

@Composable
fun MineRoute(
    navigator: AppNavigator,
    viewModel: MineViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Runs onResume on every resume, so returning from login or another screen refreshes state,
    // not just first entry. The empty onPauseOrDispose is required by this API and nothing needs
    // undoing on pause.
    LifecycleResumeEffect(viewModel) {
        viewModel.onResume()
        onPauseOrDispose {}
    }
    // Dialog flags use remember, not rememberSaveable, so an open dialog closes after a
    // configuration change.
    var logoutOpen by remember { mutableStateOf(false) }
    var baiduOpen by remember { mutableStateOf(false) }
    MineScreen(
        state = state,
        actions = MineActions(
            onRequireLogin = navigator::requireLogin,
            onOpenVod = navigator::navigate,
            onOpenLink = navigator::openLink,
            onLogout = { logoutOpen = true },
            onConnectBaiduPan = { baiduOpen = true },
        ),
    )
    if (logoutOpen) {
        AlertDialog(
            onDismissRequest = { logoutOpen = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        logoutOpen = false
                        viewModel.logout()
                    },
                ) { Text(stringResource(R.string.mine_logout_confirm)) }
            },
            dismissButton = {
                TextButton(onClick = { logoutOpen = false }) {
                    Text(stringResource(R.string.mine_logout_cancel))
                }
            },
            title = { Text(stringResource(R.string.mine_logout_title)) },
            text = { Text(stringResource(R.string.mine_logout_message)) },
            containerColor = CbTheme.colors.card,
        )
    }
    if (baiduOpen) {
        CredentialDialog(viewModel::loadCredential, onDismiss = { baiduOpen = false })
    }
}
