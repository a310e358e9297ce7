/*
 * Builds tracking payloads for home cards and wraps the continue-watching and top-rank cards with
 * exposure and click reporting. trackItem turns a list entry into a TrackItem tagged with page
 * index and the given section. trackPos maps a 0-based index to a 1-based position, so index 0
 * becomes position 1. Each tracked card uses the single TrackedCardCtx item for both its exposure
 * modifier and its click. TrackedHistoryCard reports the click before navigating, and
 * TrackedTopCard hands its click to TopRailCardClick.
 */
package tv.weltavia.app.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.compose.ExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.trackItemExposure
import tv.weltavia.app.core.tracking.itemClick

/** 首页卡片的追踪上下文：同一 [item] 用于曝光与点击，[registry] 负责曝光去重。 */
internal data class TrackedCardCtx(
    val item: TrackItem,
    val registry: ExposureRegistry,
)

/** 追踪位次：列表下标从 0 起，位次从 1 起。 */
internal fun trackPos(index: Int): Int = index + 1

/** 继续观看第 [index] 张卡的追踪载荷（首页 index），[section] 标明区块与位次。 */
@JvmName("trackHistoryItem")
internal fun trackItem(list: List<HistoryCard>, index: Int, section: String): TrackItem =
    list[index].let { TrackItem(it.id, it.title, "index", section) }

/** 楼层第 [index] 张影片卡的追踪载荷（首页 index），[section] 标明区块与位次。 */
@JvmName("trackMediaItem")
internal fun trackItem(list: List<MediaCard>, index: Int, section: String): TrackItem =
    list[index].let { TrackItem(it.id, it.title, "index", section) }

/** 继续观看卡：上报曝光；点击先上报，再打开详情并从记录的那一集续播。 */
@Composable
internal fun TrackedHistoryCard(card: HistoryCard, ctx: TrackedCardCtx, modifier: Modifier = Modifier) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    ContinueCard(
        card = card,
        width = PortraitRailWidth,
        modifier = modifier.trackItemExposure(tracker, ctx.registry, ctx.item),
        onClick = {
            tracker.itemClick(ctx.item)
            navigator.navigate(Routes.detailWithPlay(card.id, card.watch.episodeId))
        },
    )
}

/** 置顶楼层的排名卡：上报曝光；点击先上报，再打开详情。 */
@Composable
internal fun TrackedTopCard(rank: Int, card: MediaCard, ctx: TrackedCardCtx, modifier: Modifier = Modifier) {
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    // Keyed on every input, so the click handler is rebuilt only when one of them changes and
    // keeps the same instance across other recompositions.
    val open = remember(tracker, ctx, navigator, card) { TopRailCardClick(tracker, ctx.item, navigator, card) }
    TopRankCard(
        rank = rank,
        card = card,
        modifier = modifier.trackItemExposure(tracker, ctx.registry, ctx.item),
        onClick = open,
    )
}
