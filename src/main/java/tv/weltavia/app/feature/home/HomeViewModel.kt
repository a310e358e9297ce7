/*
 * Holds the home screen state as StateFlows: channel tabs and search hint derived from site info,
 * login state, unread count, the recommend page and the continue-watching rail. Construction
 * starts the first recommend load and a collector that fills the rail from remote history while
 * logged in and follows local watch records while logged out. loadRecommend uses recommendJob to
 * avoid overlapping requests and raises a generation counter on each successful load. onResume
 * refreshes the unread count and, when logged in, the remote rail.
 */
package tv.weltavia.app.feature.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.catalog.describeError
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.notification.UnreadCountProvider
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.playback.continueCards
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.SiteInfo

/** 继续观看栏最多展示的条数。 */
private const val CONTINUE_LIMIT = 20

/** 看到这个比例即算看完，不再出现在继续观看里。 */
private const val FINISHED_PCT = 0.95f

/** 搜索框在站点没有热词时的提示。 */
private const val DEFAULT_SEARCH_HINT = "搜索片名、演员、导演"

/**
 * 首页：顶类（siteInfo.menus）、搜索提示、未读数、推荐页（movie/navBlock 的轮播 + 楼层）与继续观看
 * （登录时 movie/history，未登录时本机进度）。
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val movies: MovieRepository,
    private val unreadCount: UnreadCountProvider,
    auth: AuthRepository,
    private val localWatch: LocalWatchProgressStore,
    siteConfig: SiteConfigRepository,
    site: SiteConfig,
) : ViewModel() {

    /** 顶栏水印。 */
    val appName: String = site.appName

    /** 顶类：「推荐」在首位，其后是各频道。 */
    val channels: StateFlow<List<HomeChannel>> = siteConfig.siteInfo
        .map { channelsOf(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, channelsOf(siteConfig.siteInfo.value))

    /** 搜索框提示：站点首个热词。 */
    val searchHint: StateFlow<String> = siteConfig.siteInfo
        .map { hintOf(it) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, hintOf(siteConfig.siteInfo.value))

    /**
     * Eager sharing, seeded with the session's current value, keeps isLoggedIn.value correct from
     * construction, and onResume reads it synchronously.
     */
    val isLoggedIn: StateFlow<Boolean> = auth.session
        .map { it.isLoggedIn }
        .stateIn(viewModelScope, SharingStarted.Eagerly, auth.session.value.isLoggedIn)

    /** 消息未读数（未登录时为 0）。 */
    val unread: StateFlow<Int> = unreadCount.count

    private val _recommend = MutableStateFlow(RecommendState())
    internal val recommend: StateFlow<RecommendState> = _recommend.asStateFlow()

    private val _continueWatching = MutableStateFlow<List<HistoryCard>>(emptyList())
    val continueWatching: StateFlow<List<HistoryCard>> = _continueWatching.asStateFlow()

    /**
     * The in-flight recommend request: non-forced calls return while it is active, and forced
     * calls cancel it first.
     */
    private var recommendJob: Job? = null

    init {
        loadRecommend(force = false)
        // Logging in or out switches the rail between the account history and this device's
        // progress; collectLatest drops the local-store collection once logged in.
        viewModelScope.launch {
            isLoggedIn.collectLatest { loggedIn ->
                if (loggedIn) loadRemoteContinue()
                else localWatch.records.collect { _continueWatching.value = it.continueCards(CONTINUE_LIMIT) }
            }
        }
    }

    /**
     * 拉推荐页（navBlock("")）。[force]=true（下拉刷新）总是重取，已有楼层时保留在屏上只显示刷新态；
     * 否则仅在没有楼层也没有进行中的请求时（首次 / 出错重试）整页加载。
     */
    fun loadRecommend(force: Boolean) {
        val cur = _recommend.value
        // Example: after a failure, error is non-null, shown is false and the job has ended, so a
        // non-forced call reloads; after a success, shown is true and the call returns.
        val shown = !cur.loading && cur.error == null
        if (!force && (recommendJob?.isActive == true || shown)) return
        recommendJob?.cancel()
        // A forced refresh over visible floors keeps them and only sets refreshing; every other
        // case swaps in a loading page that carries the generation over, so the generation changes
        // only on success.
        _recommend.value = if (force && shown) cur.copy(refreshing = true)
        else RecommendState(loading = true, generation = cur.generation)
        recommendJob = viewModelScope.launch {
            try {
                val blocks = movies.navBlock("").blocks
                // The first ad block laid out as a banner feeds the carousel; every other block is a
                // floor, in server order.
                val banner = blocks.firstOrNull { it.isAdBlock && it.layoutKind == "banner" }
                // A new generation resets exposure de-duplication for the fresh data.
                _recommend.value = RecommendState(
                    loading = false,
                    banner = banner,
                    floors = blocks.filter { it !== banner },
                    generation = _recommend.value.generation + 1,
                )
            } catch (e: CancellationException) {
                // Rethrown so that a request cancelled by a newer loadRecommend is not reported as
                // an error.
                throw e
            } catch (e: Exception) {
                // A failed pull-to-refresh keeps the floors on screen and only clears the flag.
                _recommend.update {
                    if (it.refreshing) it.copy(refreshing = false)
                    else RecommendState(loading = false, error = describeError(e), generation = it.generation)
                }
            }
        }
    }

    /** 回到前台：刷新未读数；登录时重取继续观看（别处的观看进度）。 */
    fun onResume() {
        unreadCount.refresh()
        // Only the remote rail needs reloading here; while logged out, the init collector already
        // follows local records.
        if (isLoggedIn.value) viewModelScope.launch { loadRemoteContinue() }
    }

    /** movie/history 首页中可续播的条目；失败时保持原样。 */
    private suspend fun loadRemoteContinue() {
        // Only history page 1 is read. A failure leaves the current rail untouched; on success,
        // finished entries are dropped before the list is capped at CONTINUE_LIMIT.
        runCatching { movies.histories(1).items }
            .onSuccess { list -> _continueWatching.value = list.filter { it.resumable() }.take(CONTINUE_LIMIT) }
    }
}

/** 可续播：有进度，且时长未知或还没看到 [FINISHED_PCT]。 */
private fun HistoryCard.resumable(): Boolean {
    val progress = watch.progressSeconds
    // A missing duration counts as unknown. Example: 560 of 600 seconds is about 0.93, below
    // FINISHED_PCT, so the card is resumable. 570 of 600 equals 0.95, so it is not. Any positive
    // progress with duration 0 is resumable.
    val duration = watch.durationSeconds ?: 0
    return progress > 0 && (duration <= 0 || progress.toFloat() / duration < FINISHED_PCT)
}

/**
 * code=="home" 的菜单即「推荐」（code=null），放在首位；其余菜单去掉外链与 navId 为空的作为频道页。
 * 没有菜单时只有「推荐」。
 */
private fun channelsOf(info: SiteInfo?): List<HomeChannel> {
    val menus = info?.menus.orEmpty()
    val home = menus.firstOrNull { it.code == "home" }
    // Without a home menu, the recommend tab gets an empty navId; a missing or blank name falls
    // back to 推荐.
    val recommend = HomeChannel(home?.navId.orEmpty(), home?.name?.ifBlank { null } ?: "推荐", null)
    // Example: take menus for home, an entry with a link, an entry with a blank navId, and a
    // channel with navId 12. They yield the recommend tab plus only the navId 12 channel.
    return listOf(recommend) + menus
        .filter { it.code != "home" && it.link.isBlank() && it.navId.isNotBlank() }
        .map { HomeChannel(it.navId, it.name, it.code) }
}

/**
 * Blank keyword names are skipped; with no site info or no usable keyword, the default hint is
 * used.
 */
private fun hintOf(info: SiteInfo?): String =
    info?.hotKeywords?.firstOrNull { it.name.isNotBlank() }?.name ?: DEFAULT_SEARCH_HINT
