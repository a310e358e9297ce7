package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Card with three per-user counts and, optionally, up to four favourite genre chips.
 */
@Composable
private fun StatsCard(state: MineUiState, modifier: Modifier = Modifier) {
    val colors = CbTheme.colors
    val counts = state.stats?.counts
    val loggedIn = state.profile.loggedIn
    Column(
        modifier = modifier
            .padding(horizontal = CbTheme.spacing.pageHorizontal)
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.xl))
            .background(colors.card)
            .border(1.dp, colors.secondary.copy(alpha = 0.6f), RoundedCornerShape(CbRadius.xl))
            .padding(vertical = 16.dp),
    ) {
        // Big numbers row
        Row(modifier = Modifier.fillMaxWidth()) {
            // Counts are passed as null, not zero, whenever the user is logged out or stats have
            // not loaded, so no number from a previous session can show. All three stats use the
            // same guard.
            Stat("追剧", if (loggedIn && counts != null) counts.favorite else null, Modifier.weight(1f))
            Stat("看过", if (loggedIn && counts != null) counts.history else null, Modifier.weight(1f))
            Stat("点赞", if (loggedIn && counts != null) counts.love else null, Modifier.weight(1f))
        }

        // Up to 4 genres with non-blank names; the row is omitted when none remain.
        val genres = (state.stats?.topGenres ?: emptyList())
            .filter { it.name.isNotBlank() }
            .take(4)
        // The genre row also needs a logged-in profile, so stale genres stay hidden after logout
        // even if stats remain in state.
        if (loggedIn && genres.isNotEmpty()) {
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("偏爱", style = MaterialTheme.typography.labelMedium, color = colors.foregroundSoft)
                for (g in genres) {
                    // RoundedCornerShape(50) is a 50 percent corner, which gives a pill shape at
                    // any chip height.
                    Text(
                        text = g.name,
                        style = MaterialTheme.typography.labelMedium,
                        color = colors.primary,
                        modifier = Modifier
                            .clip(RoundedCornerShape(50))
                            .background(colors.primary.copy(alpha = 0.12f))
                            .padding(horizontal = 8.dp, vertical = 3.dp),
                    )
                }
            }
        }
    }
}
