/*
 * Keeps the Mine page state in one MineUiState flow. Three collectors started at construction copy
 * the unread count, local continue cards and the service link into it, whatever the login state.
 * onResume refreshes the unread count and calls refresh. For a guest, refresh resets the page to
 * those device-side fields. For a logged-in user, it first shows the session profile, then loads
 * user info, stats, history, favorites, loves and tickets in parallel and writes them in one
 * update. logout runs the server logout behind a loggingOut flag and then refreshes.
 */
package tv.weltavia.app.feature.mine

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.notification.UnreadCountProvider
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.playback.continueCards
import tv.weltavia.app.core.data.repository.ComplaintRepository
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.network.ApiException

/**
 * 「我的」页：资料、统计、继续观看 / 追剧 / 历史 / 点赞、未读角标、游客本机记录与登出。
 */
@HiltViewModel
class MineViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val movies: MovieRepository,
    private val complaints: ComplaintRepository,
    private val unreadProvider: UnreadCountProvider,
    private val localWatch: LocalWatchProgressStore,
    private val siteConfig: SiteConfigRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(MineUiState())
    val state: StateFlow<MineUiState> = _state.asStateFlow()

    /**
     * The running remote load; refresh cancels it before starting another load or clearing the
     * page.
     */
    private var job: Job? = null

    init {
        // 持续跟随未读数、本机播放记录与站点客服地址。
        viewModelScope.launch {
            unreadProvider.count.collect { n -> _state.update { it.copy(unread = n) } }
        }
        viewModelScope.launch {
            localWatch.records.collect { r -> _state.update { it.copy(localContinue = r.continueCards()) } }
        }
        viewModelScope.launch {
            // With no site info or with customer service disabled, the link becomes empty;
            // otherwise it is trimmed.
            siteConfig.siteInfo.collect { info ->
                // 客服入口只在站点打开个人中心客服时显示。
                val link = info?.takeIf { it.customerServiceEnabled }?.serviceLink?.trim().orEmpty()
                _state.update { it.copy(serviceLink = link) }
            }
        }
    }

    /** 每次回到页面都重新拉取，登录、登出或看过新剧后立即反映。 */
    fun onResume() {
        viewModelScope.launch { unreadProvider.refresh() }
        refresh()
    }

    private fun refresh() {
        // A snapshot of the session picks the branch; later session changes take effect on the
        // next refresh.
        val s = auth.session.value
        // A newer refresh replaces a running one, so an older result never lands over it.
        job?.cancel()
        if (!s.isLoggedIn) {
            // Logged out: drop every remote list so nothing of the previous account shows.
            _state.update {
                // Only localContinue, unread and serviceLink survive; profile, stats, lists,
                // loading, error and loggingOut return to their defaults.
                MineUiState(localContinue = it.localContinue, unread = it.unread, serviceLink = it.serviceLink)
            }
            return
        }
        // The session profile appears right away, before the network answers, and any earlier
        // error is cleared.
        _state.update {
            it.copy(
                profile = it.profile.copy(
                    loggedIn = true, nickname = s.nickname, userId = s.userId, avatar = s.avatar, isVip = s.isVip,
                ),
                loading = true,
                error = null,
            )
        }
        job = viewModelScope.launch {
            try {
                // coroutineScope makes a failure in any request cancel the others and propagate
                // out before any state is written, so the results are applied together or not at
                // all.
                coroutineScope {
                    val info = async { auth.userInfo() }
                    val stats = async { movies.mineStats() }
                    val history = async { movies.histories().items }
                    val favorites = async { movies.favorites().items }
                    val loves = async { movies.loves().items }
                    // Only the unread count is read, so one ticket per page is enough.
                    val tickets = async { complaints.mine(1, 1) }
                    // User info and history are awaited first; the remaining results are awaited
                    // inside the single update.
                    val u = info.await()
                    val h = history.await()
                    _state.update {
                        // An empty userId from user info falls back to the session's, and a null
                        // headico falls back to the session avatar.
                        it.copy(
                            profile = MineProfile(
                                loggedIn = true,
                                nickname = u.nickname,
                                loginName = u.loginName,
                                userId = u.userId.ifEmpty { s.userId },
                                avatar = u.headico ?: s.avatar,
                                isVip = u.isVip,
                            ),
                            stats = stats.await(),
                            continueList = MineFormat.continueWatching(h),
                            history = h,
                            favorites = favorites.await(),
                            loves = loves.await(),
                            feedbackUnread = tickets.await().unreadCount,
                            loading = false,
                        )
                    }
                }
            } catch (e: IOException) {
                // Rails already on screen stay; the error only shows while nothing is there.
                _state.update { it.copy(loading = false, error = (e as? ApiException)?.message ?: "加载失败，请重试") }
            }
        }
    }

    /** 退出登录：服务端登出后回到设备登录态，再按游客刷新页面。 */
    fun logout() {
        // A second tap while a logout is running is ignored.
        if (_state.value.loggingOut) return
        _state.update { it.copy(loggingOut = true) }
        viewModelScope.launch {
            // refresh runs only after logout returns, so it reads the post-logout session.
            auth.logout()
            _state.update { it.copy(loggingOut = false) }
            refresh()
        }
    }

    /** 账号凭证：用户资料里的 qr_credential，新设备的「账号凭证登录」扫码即用它登录。 */
    suspend fun loadCredential(): Result<String> = runCatching { auth.userInfo().qrCredential }
}
