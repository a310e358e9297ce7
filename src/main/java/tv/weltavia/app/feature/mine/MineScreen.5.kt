package tv.weltavia.app.feature.mine

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.MineListType
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/**
 * Draws each non-empty rail in a fixed order. A rail with an empty list is left out entirely,
 * header included.
 */
@Composable
private fun Rails(state: MineUiState, actions: MineActions) {
    val tracker = rememberTracker()
    // Exposure records are scoped to the signed-in user.
    val registry = rememberExposureRegistry(state.profile.userId)
    if (state.continueList.isNotEmpty()) {
        RailHeader("继续观看", "接着上次的进度", remember(actions) { { actions.open(Routes.mineList(MineListType.Continue)) } })
        // Each rail prefixes its keys with its own letter, so an id that sits in both Continue and
        // History becomes "c5" and "h5". Items within one rail still need distinct ids.
        Rail(state.continueList, key = remember { { h: HistoryCard -> "c${h.id}" } }) { h ->
            val item = TrackItem(h.id, h.title, "mine", "continue")
            // Continue opens the episode straight into playback, while History below only opens
            // its detail page.
            val click = remember(tracker, actions, item, h) { { tracker.itemClick(item); actions.open(Routes.detailWithPlay(h.id, h.watch.episodeId)) } }
            ContinueCard(h, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    if (state.favorites.isNotEmpty()) {
        // The count is null when stats or counts are absent. A favorite count of 12 gives "12 部".
        RailHeader("我的追剧", state.stats?.counts?.let { "${it.favorite} 部" }, remember(actions) { { actions.open(Routes.mineList(MineListType.Favorite)) } })
        Rail(state.favorites, key = remember { { m: MediaCard -> "f${m.id}" } }) { m ->
            val item = TrackItem(m.id, m.title, "mine", "list")
            val click = remember(tracker, actions, item, m) { { tracker.itemClick(item); actions.open(Routes.detail(m.id)) } }
            PosterCard(m, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    if (state.history.isNotEmpty()) {
        RailHeader("观看历史", onMore = remember(actions) { { actions.open(Routes.mineList(MineListType.History)) } })
        Rail(state.history, key = remember { { h: HistoryCard -> "h${h.id}" } }) { h ->
            val item = TrackItem(h.id, h.title, "mine", "list")
            val click = remember(tracker, actions, item, h) { { tracker.itemClick(item); actions.open(Routes.detail(h.id, h.watch.episodeId)) } }
            PosterCard(h.toMediaCard(), onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item), progress = MineFormat.progress(h.watch), footnote = h.watch.episodeName)
        }
    }
    if (state.loves.isNotEmpty()) {
        RailHeader("我的点赞", onMore = remember(actions) { { actions.open(Routes.mineList(MineListType.Love)) } })
        Rail(state.loves, key = remember { { m: MediaCard -> "l${m.id}" } }) { m ->
            val item = TrackItem(m.id, m.title, "mine", "list")
            val click = remember(tracker, actions, item, m) { { tracker.itemClick(item); actions.open(Routes.detail(m.id)) } }
            PosterCard(m, onClick = click, modifier = Modifier.trackItemExposure(tracker, registry, item))
        }
    }
    // The spinner shows only while nothing is on screen. During a refresh the existing rails stay
    // visible instead.
    if (state.loading && state.isBlank) {
        Box(Modifier.fillMaxWidth().height(120.dp), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(28.dp), color = CbTheme.colors.primary, strokeWidth = 2.dp)
        }
    }
}
