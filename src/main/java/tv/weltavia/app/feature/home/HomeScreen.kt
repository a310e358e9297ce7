/*
 * Builds the home screen: a top bar with the app name, a search pill and a message button, then a
 * channel tab row and a horizontal pager with one page per channel. HomeScreen collects the
 * channel list, unread count, login flag and search hint from HomeViewModel as lifecycle-aware
 * state and hands plain values and callbacks down to the stateless HomeTopBar. The tab row and the
 * pager share one PagerState, so a tab tap scrolls the pager and a swipe moves the tab selection.
 * The recommend channel renders RecommendPage with a list state kept at screen level, while every
 * other channel gets its own keyed CatalogViewModel shown through CatalogBrowser. Page views and
 * navigation events go to the tracker as channels change or buttons are pressed.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import tv.weltavia.app.core.catalog.CatalogBrowser
import tv.weltavia.app.core.catalog.CatalogConfig
import tv.weltavia.app.core.catalog.CatalogViewModel
import tv.weltavia.app.core.designsystem.component.cbClickable
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.TrackPageView
import tv.weltavia.app.core.tracking.navigation

/**
 * 首页根容器：顶栏（水印 + 搜索 + 消息）+ 频道 Tab + 横滑页面。
 */
@Composable
fun HomeScreen(model: HomeViewModel = hiltViewModel()) {
    val nav = LocalAppNavigator.current
    val tracker = rememberTracker()
    val channels by model.channels.collectAsStateWithLifecycle()
    val unread by model.unread.collectAsStateWithLifecycle()
    val appLoggedIn by model.isLoggedIn.collectAsStateWithLifecycle()
    val searchHint by model.searchHint.collectAsStateWithLifecycle()
    val channelList = channels
    // The page count is a lambda that reads channels on each call, so the pager follows changes in
    // the channel list without being recreated.
    val pagerState = rememberPagerState(pageCount = { channels.size })
    val scope = rememberCoroutineScope()
    // 推荐页列表状态；再次点选推荐 Tab 时回到顶部。
    val recommendList = rememberLazyListState()

    // 回到前台（ON_RESUME）时回调 ViewModel。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.onResume() }

    // 页面曝光：推荐频道记为 index，其余频道记为 channel-code。
    val currentPageChannel = channelList.getOrNull(pagerState.currentPage) ?: channelList.first()
    // The key is the channel's navId, so a new page view is recorded whenever the current channel
    // changes, even between two channels that share the same pageKey.
    TrackPageView(
        pageKey = if (currentPageChannel.isRecommend) "index" else "channel-code",
        pageName = currentPageChannel.name,
        key = currentPageChannel.navId,
    )
    // 滑动切换频道时只上报导航事件；drop(1) 跳过首次 settle（初次曝光已由 TrackPageView 覆盖）。
    LaunchedEffect(pagerState, channels) {
        // settledPage only changes once a scroll has come to rest, so a tab jump from page 0 to
        // page 3 emits 3 alone and not the pages in between. Because the effect is keyed on
        // channels, a new channel list restarts the collection, and drop(1) skips its first value
        // again.
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .drop(1)
            .collect { page ->
                channels.getOrNull(page)?.let { ch ->
                    val nav = ch.code ?: "recommend"
                    // A channel with a null code is reported as "home:channel:recommend". The
                    // local nav is the channel code string and hides the navigator inside this
                    // lambda.
                    tracker.navigation("home:channel:$nav", ch.name, "index")
                }
            }
    }

    // Children are stacked top to bottom: top bar, the optional tab row, then the pager, which
    // fills the remaining height.
    Column(Modifier.fillMaxSize().background(CbTheme.colors.background)) {
        // The unread count is forced to 0 while logged out, so no badge shows until the user signs
        // in.
        HomeTopBar(
            brand = model.appName,
            searchHint = searchHint,
            unread = if (appLoggedIn) unread else 0,
            onSearch = {
                tracker.navigation("home:search", "搜索", "index")
                nav.navigate(Routes.search())
            },
            onMessages = {
                tracker.navigation("home:notifications", "消息", "index")
                // 未登录时要求登录。
                if (appLoggedIn) nav.navigate("notifications")
                else nav.requireLogin()
            },
        )

        // 单频道时不渲染频道条
        if (channels.size > 1) {
            // 频道条：下划线为主色微胶囊 18×3；选中加粗 + 前景色，未选为 Soft 色。
            val pageIndex = pagerState.currentPage.coerceIn(0, channels.lastIndex)
            // pageIndex is clamped because currentPage can briefly point past a list that has just
            // shrunk. For example, with currentPage 5 and 4 channels it becomes 3. The indicator
            // and the selected flags both use this clamped value.
            PrimaryScrollableTabRow(
                selectedTabIndex = pageIndex,
                containerColor = CbTheme.colors.background,
                contentColor = CbTheme.colors.primary,
                edgePadding = CbTheme.spacing.pageHorizontal - 12.dp,
                indicator = {
                    TabRowDefaults.PrimaryIndicator(
                        modifier = Modifier.tabIndicatorOffset(pageIndex, matchContentSize = true),
                        width = 18.dp,
                        height = 3.dp,
                        color = CbTheme.colors.primary,
                    )
                },
                divider = { HorizontalDivider() },
            ) {
                // Tab order follows list order, and index 0 is the one treated as the recommend
                // tab when checking for a repeat tap.
                channels.forEachIndexed { index, channel ->
                    val selected = index == pageIndex
                    // Both coroutines are launched in the composition's scope and run side by
                    // side, so a repeat tap on recommend scrolls the list to the top while the
                    // pager animates to the same page.
                    Tab(
                        selected = selected,
                        onClick = {
                            // 再次点击已选中的推荐 Tab 时列表回顶
                            if (selected && index == 0) scope.launch { recommendList.animateScrollToItem(0) }
                            scope.launch { pagerState.animateScrollToPage(index) }
                        },
                        modifier = Modifier.height(44.dp),
                        text = {
                            Text(
                                text = channel.name,
                                color = if (selected) CbTheme.colors.foreground
                                else CbTheme.colors.foregroundSoft,
                                maxLines = 1,
                                style = if (selected) MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                                else MaterialTheme.typography.titleSmall,
                            )
                        },
                    )
                }
            }
        }

        // 横滑页面
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            key = { channels.getOrNull(it)?.navId ?: it },
        ) { page ->
            val channel = channels[page]
            // A recommend channel always uses the shared recommendList state, so its scroll
            // position survives paging away and back, and the tab's scroll-to-top can reach it.
            if (channel.isRecommend) {
                RecommendPage(model, recommendList)
            } else {
                // 每个频道使用独立的 ViewModel（按 navId 区分）。
                val catalog = hiltViewModel<CatalogViewModel>(key = "channel-${channel.navId}")
                // bind runs on every composition of this page and receives the channel's navId and
                // code. Because the key includes navId, returning to a channel gets the same
                // ViewModel instance from the current store.
                catalog.bind(CatalogConfig(channel.navId, channel.code))
                // This pageKey matches the one passed to TrackPageView for non-recommend channels.
                CatalogBrowser(catalog, pageKey = "channel-code")
            }
        }
    }
}

/**
 * Stateless bar: it shows the values it is given and forwards taps to onSearch and onMessages,
 * leaving navigation, login checks and tracking to the caller.
 */
@Composable
private fun HomeTopBar(
    brand: String,
    searchHint: String,
    unread: Int,
    onSearch: () -> Unit,
    onMessages: () -> Unit,
) {
    // The search pill's weight(1f) takes all the width left between the app name text and the
    // message button.
    Row(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(
                start = CbTheme.spacing.pageHorizontal,
                end = 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 水印 Logo
        Text(
            text = brand,
            color = CbTheme.colors.primary,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge.copy(
                fontWeight = FontWeight.Black,
                letterSpacing = 1.sp,
            ),
        )
        // 搜索胶囊
        Row(
            Modifier
                .padding(start = 12.dp)
                .weight(1f)
                .height(38.dp)
                .clip(RoundedCornerShape(50))
                .background(CbTheme.colors.muted)
                .cbClickable(pressedScale = 0.98f, onClick = onSearch)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has no description; the hint text next to it in the same clickable row
            // carries the meaning.
            Icon(
                imageVector = Icons.Outlined.Search,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = CbTheme.colors.foregroundSoft,
            )
            // A long hint is cut with an ellipsis on one line, inside whatever width the weighted
            // pill has left.
            Text(
                text = searchHint,
                modifier = Modifier.padding(start = 6.dp),
                color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // 消息 + 未读角标；登录门禁在 onMessages 回调
        IconButton(onClick = onMessages) {
            // The badge slot is empty unless unread is positive, so a count of 0, including the
            // forced 0 when logged out, shows a bare icon.
            BadgedBox(
                badge = {
                    if (unread > 0) {
                        Badge(containerColor = CbTheme.colors.brandHot) {
                            // Counts above 99 are capped in the label: 150 shows "99+", while 7
                            // shows "7".
                            Text(if (unread > 99) "99+" else "$unread")
                        }
                    }
                },
            ) {
                // 无障碍标签：纯图标按钮需可读描述。
                Icon(Icons.Outlined.Notifications, contentDescription = if (unread > 0) "消息，$unread 条未读" else "消息", tint = CbTheme.colors.foreground)
            }
        }
    }
}
