package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

@Composable
fun MineScreen(state: MineUiState, actions: MineActions) {
    val p = state.profile
    Column(
        modifier = Modifier.fillMaxSize().background(CbTheme.colors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        MineHeader(state, actions)
        // stats 卡上移 28dp。
        StatsCard(state, Modifier.offset(y = (-28).dp))
        // Content moves up 20dp, less than the stats card's 28dp, leaving 8dp more gap under the
        // card. Offset does not shrink layout, so the column keeps its full height.
        Column(modifier = Modifier.offset(y = (-20).dp)) {
            // A local copy lets the null check below smart-cast.
            val err = state.error
            if (!p.loggedIn) {
                // 未登录：有本地播放记录则展示，无记录引导登录。
                if (state.localContinue.isNotEmpty()) {
                    GuestLocalContinue(state.localContinue, actions)
                } else {
                    GuestContinueCard(actions.login)
                }
            } else if (err != null && state.isBlank) {
                Text(
                    err, color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                )
            } else if (state.isBlank && !state.loading) {
                FreshUserCard({ actions.open("home") })
            } else {
                Rails(state, actions)
            }
            Spacer(Modifier.height(8.dp))
            // Menu groups render in every branch.
            MenuGroups(state, actions)
            Spacer(Modifier.height(32.dp))
        }
    }
}
