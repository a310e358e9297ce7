/*
 * Runs the detail and playback screen: it loads a title, builds its playable lines, reads watch
 * progress and like/favorite state, and turns user actions and player callbacks into one
 * DetailUiState flow plus one-shot DetailEvent emissions. Each detail fetch in load,
 * selectEpisode, rescue and retryPlayback takes a new detailGeneration, so a late reply from an
 * older request is dropped. applyDetail rebuilds the lines and reloads danmaku, and
 * loadPrivateState picks a resume point that applyResume turns into autoplay, a preset start or a
 * cross-episode label. Playback goes requestPlay → cellular guard → optional preroll → startMain,
 * and a one-second ticker drives intro skip, the outro countdown and history reports.
 */
package tv.weltavia.app.feature.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.playback.DanmakuPreferences
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.repository.DanmakuRepository
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository
import tv.weltavia.app.core.model.DanmakuDoRequest
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.DanmakuListRequest
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.model.WatchInfo
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.UrlResolver
import tv.weltavia.app.core.player.PlayLine
import tv.weltavia.app.core.player.PlayRequest
import tv.weltavia.app.core.player.PlaybackState
import tv.weltavia.app.core.player.PlayerController
import tv.weltavia.app.core.player.PlayerControllerFactory
import tv.weltavia.app.core.player.PlayerEvent
import tv.weltavia.app.core.player.create
import tv.weltavia.app.feature.detail.data.DetailTracker
import tv.weltavia.app.feature.detail.data.NetworkTypeChecker
import tv.weltavia.app.feature.detail.data.PlaybackFailureRecord
import tv.weltavia.app.feature.detail.data.PlaybackFailureReporter
import tv.weltavia.app.feature.detail.logic.CrossResumeLabel
import tv.weltavia.app.feature.detail.logic.EpisodeLogic
import tv.weltavia.app.feature.detail.logic.HistorySnapshot
import tv.weltavia.app.feature.detail.logic.HistoryWriter
import tv.weltavia.app.feature.detail.logic.ResumePoint
import tv.weltavia.app.feature.detail.logic.ResumeRules
import tv.weltavia.app.feature.detail.logic.SkipPlan
import tv.weltavia.app.feature.detail.logic.SkipRules
import tv.weltavia.app.feature.detail.logic.VideoEventTracker
import tv.weltavia.app.feature.detail.logic.VideoSpec

/** 详情 / 播放 ViewModel。 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val movies: MovieRepository,
    private val danmakuRepo: DanmakuRepository,
    private val siteConfig: SiteConfigRepository,
    private val auth: AuthRepository,
    private val resolver: UrlResolver,
    private val localWatch: LocalWatchProgressStore,
    private val prefs: PlaybackPreferencesRepository,
    private val danmakuPrefs: DanmakuPreferences,
    private val history: HistoryWriter,
    private val failureReporter: PlaybackFailureReporter,
    private val tracker: DetailTracker,
    playerFactory: PlayerControllerFactory,
    private val network: NetworkTypeChecker,
    site: SiteConfig,
) : ViewModel() {

    /**
     * A missing or non-numeric "id" becomes 0, which load rejects before any request is made.
     */
    val mediaId: Long = savedState.get<String>("id")?.toLongOrNull() ?: 0L
    /** 路由携带的具体集 —— detail 以它定位集。 */
    private val routeEpisode: Long? = savedState.get<String>("episode")?.toLongOrNull()
    /** 是否自动续播（?play=resume）。 */
    private val resumeRequested: Boolean = savedState.get<String>("play") == "resume"

    /** QA debug flags（仅 debug）—— 如 `short,danmaku` 强制 UI。 */
    private val qa: Set<String> =
        if (site.debug) (savedState.get<String>("qa") ?: "").split(',').map { it.trim() }.toSet()
        else emptySet()

    /**
     * One controller per ViewModel, released in onCleared; playback re-exposes its state so the UI
     * can read position and size directly.
     */
    val controller: PlayerController = playerFactory.create()
    val playback: StateFlow<PlaybackState> = controller.state

    /**
     * Every write goes through update with copy, so the coroutines launched below each change only
     * the fields they own.
     */
    private val _state = MutableStateFlow(DetailUiState())
    val state: StateFlow<DetailUiState> = _state.asStateFlow()

    /**
     * tryEmit does not suspend, so an event is only delivered while fewer than 16 are still
     * waiting on a slow collector; with no collector at all it is not delivered.
     */
    private val _events = MutableSharedFlow<DetailEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<DetailEvent> = _events.asSharedFlow()

    /**
     * Forwards tracking calls to tracker.track and is bound to the current title in each
     * applyDetail.
     */
    private val videoTracker = VideoEventTracker(tracker::track)
    /**
     * Line failures gathered for the current episode; settleFailures reports them as recovered on
     * PlayerEvent.Recovered, and as not recovered on episode end, on death and on clearing.
     */
    private val pendingFailures = mutableListOf<PlaybackFailureRecord>()

    /**
     * Set on FirstFrame and cleared in finishEpisode and after a rescue replay; reportHistory does
     * nothing while it is false.
     */
    private var playbackStarted = false
    /**
     * Allows one rescue per episode: a second AllLinesFailed while this is true goes straight to
     * die.
     */
    private var detailRefetched = false
    /**
     * Keeps the tracker error event to once per episode even when several lines fail.
     */
    private var trackerErrorReported = false
    /**
     * The intro and outro flags are reset in startMain, so each start of playback gets a fresh
     * intro check and outro countdown.
     */
    private var introHandled = false
    private var outroHandled = false
    /**
     * Set on the first preroll and not reset in this class, so the ad shows at most once per
     * ViewModel.
     */
    private var prerollShown = false
    private var outroCancelled = false
    /**
     * Counts ticks spent playing; reportHistory zeroes it, so a pause or first-frame report also
     * restarts the 10-second window.
     */
    private var secondsSinceHistory = 0
    /**
     * One-shot start position in seconds; startMain reads it and puts it back to 0.
     */
    private var pendingStartSec: Int = 0
    /** 当前有效的 detail 请求代系：每次新请求 +1，旧请求晚回来就丢弃。 */
    private var detailGeneration = 0
    /**
     * Cancelled before a new countdown starts, in finishAd and in onCleared.
     */
    private var adJob: Job? = null
    /**
     * Cancelled before each new danmaku load, so only the latest request can write its list.
     */
    private var danmakuJob: Job? = null
    /** 私态解析出的续播点。 */
    private var savedResume: ResumePoint? = null
    /** 本进程换源偏好 —— 集切换后优先续用同代码线路。 */
    private var preferredLineCode: String? = null
    /** 蜂窝确认前挂起的起播动作。 */
    private var pendingPlayAction: (() -> Unit)? = null
    /** isPlaying 上次观察值 —— 仅在「播 ⇄ 停」跳变时发播放类事件。 */
    private var lastIsPlaying = false
    /** playWhenReady 上次观察值 —— 用于识别 true→false 的暂停。 */
    private var lastPlayWhenReady = false
    /** 本集是否已拉到历史基线 —— 就绪前不上报历史。 */
    private var historyReady = false

    /**
     * Starts long-lived collectors on viewModelScope, all cancelled when the ViewModel is cleared,
     * then starts the first detail load.
     */
    init {
        // 偏好变更 → 写入设置状态
        viewModelScope.launch {
            // combine emits only once both flows have a value, then again whenever either one
            // changes.
            combine(
                prefs.preferences,
                danmakuPrefs.enabled,
            ) { pp, danOn -> pp to danOn }.collect { (pp, danOn) ->
                val old = _state.value.settings
                // The previous settings are captured first so the danmaku switch can be compared
                // before and after this write.
                _state.update { it.copy(settings = combinePlaybackSettings(pp, danOn)) }
                // Loads danmaku only when the switch goes from off to on and nothing is loaded
                // yet; force skips the user-setting check in loadDanmaku.
                if (old.danmakuEnabled != danOn && danOn && _state.value.danmaku.isEmpty()) {
                    loadDanmaku(force = true)
                }
            }
        }
        // 站点能力
        viewModelScope.launch {
            // The emitted site info is ignored; each emission re-queries the "danmaku" and
            // "comment" features.
            siteConfig.siteInfo.collect { _ ->
                _state.update {
                    it.copy(danmakuSiteEnabled = siteConfig.isFeatureEnabled("danmaku"), commentEnabled = siteConfig.isFeatureEnabled("comment"))
                }
            }
        }
        // 会话变化（登录 / 退出 / 换账号）→ 补拉私态；同账号的重复推送被去重
        viewModelScope.launch {
            // Only login status and user id are compared, so a session change that keeps the same
            // pair does not reload private state.
            auth.session.map { s -> s.isLoggedIn to s.userId }
                .distinctUntilChanged()
                .collect { (loggedIn, uid) ->
                    _state.update { it.copy(isLoggedIn = loggedIn, myUserId = uid) }
                    // Before the first frame a session change may still apply resume intent; once
                    // playback has started only likes, favorites and the history baseline are
                    // refreshed.
                    loadPrivateState(applyResumeIntent = !playbackStarted)
                }
        }
        // 播放器事件 → 状态机
        viewModelScope.launch { controller.events.collect { onPlayerEvent(it) } }
        // state 流：判定短剧形态 + 暂停记一笔进度
        viewModelScope.launch { controller.state.collect { onPlaybackState(it) } }
        // 每秒节拍：过片头/片尾 + 历史上报
        viewModelScope.launch {
            // Each tick waits one second and then does its work, so the "seconds" counted below
            // are approximate.
            while (isActive) {
                delay(1000)
                onSecond()
            }
        }
        // The session collector above may fire before detail exists, in which case
        // loadPrivateState returns at once; load repeats that call after the detail arrives.
        load()
    }

    // ───────────── 加载 ─────────────

    fun load() {
        if (mediaId <= 0) {
            _state.update { it.copy(loading = false, error = "参数错误") }
            return
        }
        // Taking a new generation makes any older detail, episode, rescue or retry reply discard
        // itself.
        val gen = ++detailGeneration
        _state.update { it.copy(loading = true, error = null, offline = false) }
        viewModelScope.launch {
            try {
                // The route episode is passed so the server can return that episode's data.
                val detail = movies.detail(mediaId, routeEpisode)
                if (gen != detailGeneration) return@launch
                applyDetail(detail, routeEpisode)
                _state.update { it.copy(loading = false) }
                // Runs after applyDetail so resume resolution sees the episode list and the chosen
                // current episode.
                loadPrivateState(applyResumeIntent = true)
            } catch (e: ApiException) {
                if (gen != detailGeneration) return@launch
                // A not-found response shows the offline state instead of a retryable error.
                if (e.isContentNotFound) _state.update { it.copy(loading = false, offline = true) }
                else _state.update { it.copy(loading = false, error = e.message ?: "加载失败") }
            } catch (_: java.io.IOException) {
                if (gen != detailGeneration) return@launch
                _state.update { it.copy(loading = false, error = "网络不给力，请检查网络后重试") }
            }
        }
    }

    private fun applyDetail(d: MovieDetail, requestedEpisode: Long?) {
        // A requested episode is kept only if it is in the list; for example a route episode 42
        // that the title lacks falls back to EpisodeLogic's choice.
        val currentId = requestedEpisode?.takeIf { want -> d.episodes.any { it.id == want } }
            ?: EpisodeLogic.currentEpisodeId(d.episodes)
        // Lines are rebuilt on every apply, so lineIndex must be recomputed against this list.
        val allLines = buildLines(d)
        // 优先续用之前选的同代码线路；没有才回退服务端默认线路
        val lineIndex = preferredLineCode
            ?.let { code -> allLines.indexOfFirst { it.code == code }.takeIf { i -> i >= 0 } }
            ?: allLines.indexOfFirst { line -> d.playLinks.firstOrNull { p -> p.lid == line.lid }?.isDefault == true }
                .coerceAtLeast(0)
        // 同一部片只刷新集身份，计数沿用当前值
        _state.update {
            // Counts are kept when the title id is unchanged, so an episode switch does not
            // overwrite optimistic like and favorite counts.
            it.copy(
                detail = d, currentEpisodeId = currentId,
                lines = allLines, lineIndex = lineIndex,
                likeCount = if (it.detail?.id == d.id) it.likeCount else d.stats.likes.toLong(),
                favoriteCount = if (it.detail?.id == d.id) it.favoriteCount else d.stats.favorites.toLong(),
            )
        }
        // Binding here keeps video tracking on the title that was just applied.
        videoTracker.bind(VideoSpec(d.id, d.title, d.category))
        // The "short" QA flag forces immersive form whatever the video shape.
        if ("short" in qa) _state.update { it.copy(immersiveShort = true) }
        // Loads without force, so it respects the user's danmaku setting.
        loadDanmaku()
    }

    /**
     * Drops links with a blank m3u8Url; the stable sort moves default-flagged links first while
     * keeping server order otherwise; the name falls back to code, and the URL goes through the
     * resolver. Example: lines A (default) and B with preference "B" give index 1, while a
     * preference "C" that matches nothing gives -1 from indexOfFirst, fails the takeIf, and falls
     * back to the default line's index, itself coerced to 0 when no line is default.
     */
    private fun buildLines(d: MovieDetail): List<PlayLine> =
        d.playLinks.filter { it.m3u8Url.isNotBlank() }
            .sortedByDescending { it.isDefault }
            .map { PlayLine(it.lid, it.name.ifEmpty { it.code }, resolver.resolve(it.m3u8Url), it.code) }

    // ───────────── 私态：历史起播点 / 收藏 / 点赞 ─────────────

    // applyResumeIntent=true：以历史为准带起播点 + 自动续播；false：只刷新私态，不动起播。

    internal fun loadPrivateState(applyResumeIntent: Boolean) {
        // Without detail there is nothing to resolve against.
        val d = _state.value.detail ?: return
        viewModelScope.launch {
            // 访客走本机播放记录，且不带收藏/点赞；登录用户拉服务端私态，失败时历史不就绪
            val watch: WatchInfo?
            if (!auth.session.value.isLoggedIn) {
                _state.update { it.copy(liked = false, favorited = false) }
                watch = runCatching { localWatch.get(d.id)?.toWatchInfo() }.getOrNull()
                // Guests always have a baseline, so history may be reported once playback starts.
                historyReady = true
            } else {
                // On success the server's liked/favorited flags replace the current ones before
                // the resume point is resolved.
                watch = try {
                    val us = movies.userState(d.id)
                    _state.update { it.copy(liked = us.liked, favorited = us.favorited) }
                    historyReady = true
                    us.watch
                } catch (e: Exception) {
                    // A failed fetch leaves liked/favorited untouched and blocks history reports
                    // until a later load succeeds.
                    historyReady = false
                    null
                }
            }
            val curEp = _state.value.currentEpisodeId
            // Only the lids of this detail count as valid lines for a saved record.
            val validLines = d.playLinks.mapTo(HashSet()) { it.lid }
            val point = ResumeRules.resolve(watch, d.episodes, validLines, curEp)
            // Kept so selectEpisode can start a later switch to this episode at its saved
            // position.
            savedResume = point
            applyResume(point, applyResumeIntent)
        }
    }

    /**
     * 私态到位后的起播意图裁决：自动续播时按续播点起播；否则同集只预置起播点，
     * 跨集只在顶层入口（无路由集）给出跨集续播标签。
     */
    private fun applyResume(point: ResumePoint?, applyIntent: Boolean) {
        val d = _state.value.detail ?: return
        val curEp = _state.value.currentEpisodeId
        // Auto resume needs both this call's intent and the route's play=resume.
        if (applyIntent && resumeRequested) {
            when {
                // No history → start the current episode from the top.
                point == null -> requestPlay() // 没历史 → 从头起播
                // A point in another episode goes through selectEpisode, which fetches that
                // episode and then starts at the saved second.
                curEp == null || point.episodeId != curEp ->
                    selectEpisode(point.episodeId, autoplay = true, startSec = point.positionSec)
                else -> {
                    pendingStartSec = point.positionSec
                    requestPlay()
                }
            }
            return
        }
        // Without intent, only a point found before the first frame matters; afterwards nothing
        // here changes playback.
        if (point != null && !playbackStarted) {
            if (point.episodeId != curEp || curEp == null) {
                // 跨集续播只给标签，不自动跳集
                if (routeEpisode == null && d.episodes.size > 1) {
                    val idx = d.episodes.indexOfFirst { it.id == point.episodeId }
                    // An episode id missing from the list gives index -1, getOrNull returns null,
                    // and no label is set.
                    val ep = d.episodes.getOrNull(idx) ?: return
                    _state.update { it.copy(crossResume = CrossResumeLabel.build(ep, idx, d.episodeKind, point)) }
                }
                return
            }
            // 同集：下次起播从续播点开始
            pendingStartSec = point.positionSec
            _state.update { it.copy(crossResume = null) }
        }
    }

    // ───────────── 播放控制 ─────────────

    fun requestPlay() {
        // Reads one snapshot so the detail and phase checks agree.
        val s = _state.value
        if (s.detail == null) return
        // Already in the playing phase means the player only needs resuming, not a new start.
        if (s.phase == PlayerPhase.Playing) {
            controller.resume()
            return
        }
        guardCellular { startWithPreroll() }
    }

    /** 移动网络二次确认：开关开着＋当前蜂窝＋未确认 → 先弹确认而非直接起播。 */
    private fun guardCellular(action: () -> Unit) {
        // Network type is checked last, so it is only queried while the warning is on and not yet
        // acknowledged.
        if (_state.value.settings.cellularWarn && !cellularAcknowledged && isCellular()) {
            // Only one pending action is kept; a later request replaces an earlier one.
            pendingPlayAction = action
            _state.update { it.copy(cellularPrompt = true) }
        } else action()
    }

    /** 用户确认后本进程内不再询问。 */
    fun confirmCellular() {
        // Stored in the companion object, so the acknowledgement holds for every instance for the
        // rest of the process.
        cellularAcknowledged = true
        _state.update { it.copy(cellularPrompt = false) }
        // Runs the held start, then drops it so a later confirm cannot replay it.
        pendingPlayAction?.invoke()
        pendingPlayAction = null
    }

    /**
     * Drops the held start; the phase is left as it was.
     */
    fun cancelCellular() {
        pendingPlayAction = null
        _state.update { it.copy(cellularPrompt = false) }
    }

    private fun isCellular(): Boolean = network.isCellular()

    private fun startWithPreroll() {
        val d = _state.value.detail ?: return
        // Each ad keeps its index from playAds; entries with an empty image are dropped before the
        // emptiness check.
        val ads = d.playAds.mapIndexed { idx, obj -> PlayAd.from(obj, idx) }
            .filter { it.image.isNotEmpty() }
        if (prerollShown || ads.isEmpty()) {
            startMain()
            return
        }
        prerollShown = true
        // Zero or negative ad time falls back to 5 seconds.
        val sec = d.playAdsTime.takeIf { it > 0 } ?: 5
        _state.update { it.copy(phase = PlayerPhase.Ad, ad = AdUi(ads, sec, false)) }
        // One impression event covers every ad in the set.
        tracker.ad("adImpression", ads.map { it.id })
        adJob?.cancel()
        // For sec = 5 the countdown shows 4, 3, 2, 1, 0 about a second apart, then waits for
        // close; main playback only starts via skipAd.
        adJob = viewModelScope.launch {
            var left = sec
            while (left > 0 && isActive) {
                delay(1000)
                left -= 1
                _state.update { s -> s.copy(ad = s.ad?.copy(countdown = left)) }
            }
            // Keeps a cancelled job from setting waitingClose.
            if (!isActive) return@launch
            _state.update { it.copy(ad = it.ad?.copy(countdown = 0, waitingClose = true)) }
        }
    }

    /**
     * Nothing happens when no ad is showing.
     */
    fun skipAd() {
        val ad = _state.value.ad ?: return
        // 倒计时结束后关闭报 close，中途跳过报 skip
        tracker.ad("adClose", ad.items.map { it.id }, if (ad.waitingClose) "close" else "skip")
        finishAd()
    }

    fun clickAd(ad: PlayAd) {
        // Ads without a link are not clickable and send no event.
        if (ad.link.isEmpty()) return
        tracker.ad("adClick", listOf(ad.id))
        _events.tryEmit(DetailEvent.OpenLink(ad.link))
    }

    /**
     * Clearing ad before startMain lets startMain move the phase to Playing.
     */
    private fun finishAd() {
        adJob?.cancel()
        _state.update { it.copy(ad = null) }
        startMain()
    }

    /**
     * Consumes the one-shot start second and resets the per-start intro/outro flags before
     * anything can fail.
     */
    private fun startMain() {
        val s = _state.value
        val d = s.detail ?: return
        val epId = s.currentEpisodeId ?: 0L
        val launchSec = pendingStartSec
        pendingStartSec = 0
        introHandled = false; outroHandled = false; outroCancelled = false
        // Dead(false) is the retryable state, unlike Dead(true) for removed content.
        if (s.lines.isEmpty()) {
            // 可重试的死终态（非下架）
            _state.update { it.copy(phase = PlayerPhase.Dead(false)) }
            toast("暂无播放源")
            return
        }
        // For launchSec 95 the player starts at 95000 ms; skip bounds come from the title's skip
        // config when present.
        controller.play(
            PlayRequest(
                mediaId = d.id,
                episodeId = epId,
                lines = s.lines,
                title = d.title,
                startPositionMs = launchSec * 1000L,
                introEndSec = d.skip?.introEnd,
                outroLengthSec = d.skip?.outroLength,
                lineIndex = s.lineIndex,
                playWhenReady = true,
            ),
        )
        // The default speed is applied only when it differs from 1.0.
        if (s.settings.defaultSpeed != 1.0f) controller.setSpeed(s.settings.defaultSpeed)
        // The label is kept unless it pointed at the episode now starting; the hint shows only
        // when ResumeRules accepts launchSec and counts down from RESUME_HINT_SECONDS.
        _state.update {
            it.copy(
                phase = PlayerPhase.Playing,
                // 起播的正是跨集续播指向的那集 → 收起标签
                crossResume = it.crossResume?.takeIf { cr -> cr.episodeId != epId },
                // 从续播点起播时提示「从 M:SS 继续」；从头起播不提示
                resumeHint = launchSec.takeIf { ResumeRules.worthResuming(it) }?.let { ResumeHint(it, RESUME_HINT_SECONDS) },
            )
        }
    }

    /**
     * Outside the playing phase this becomes a full start; in it, an active, unfinished player
     * pauses and anything else resumes.
     */
    fun togglePlay() {
        val p = controller.state.value
        val phase = _state.value.phase
        when {
            phase != PlayerPhase.Playing -> requestPlay()
            p.playWhenReady && !p.isEnded -> controller.pause()
            else -> controller.resume()
        }
    }

    fun seekTo(positionMs: Long) = controller.seekTo(positionMs)

    fun setSpeed(speed: Float) = controller.setSpeed(speed)

    /** 换源：记偏好 → 播放中则让播放器切线路。 */
    fun switchLine(index: Int) {
        // Out-of-range or unchanged indices are ignored.
        val s = _state.value
        if (index !in s.lines.indices || index == s.lineIndex) return
        // The code is kept so the next applyDetail prefers this line.
        preferredLineCode = s.lines[index].code
        _state.update { it.copy(lineIndex = index) }
        // Outside playback only the index changes and is used by the next startMain; the toast
        // reads the name from the pre-update snapshot.
        if (s.phase == PlayerPhase.Playing) controller.switchLine(index)
        toast("已切换到 ${s.lines[index].name}")
    }

    /** 续播提示点按：从头播。 */
    fun restartFromBeginning() {
        // Seeking to 0 leaves the phase and player state as they are.
        controller.seekTo(0)
        _state.update { it.copy(resumeHint = null) }
    }

    fun dismissResumeHint() = _state.update { it.copy(resumeHint = null) }

    /** 跨集续播标签：点击跳到该集续播点起播。 */
    fun continueCrossResume() {
        // Clears the label first, then starts its episode at its saved second.
        val cr = _state.value.crossResume ?: return
        _state.update { it.copy(crossResume = null) }
        selectEpisode(cr.episodeId, autoplay = true, startSec = cr.positionSec)
    }

    fun dismissCrossResume() = _state.update { it.copy(crossResume = null) }

    // ───────────── 自动下一集 ─────────────

    fun cancelOutro() {
        // Blocks both the tick-driven countdown and the Ended auto-advance until startMain clears
        // the flag.
        outroCancelled = true
        _state.update { it.copy(outroCountdown = null) }
    }

    fun playNextNow() {
        // Clearing first keeps the countdown from showing during the switch.
        _state.update { it.copy(outroCountdown = null) }
        playNext()
    }

    fun clearPlayerTip() {
        _state.update { it.copy(playerTip = null) }
    }

    /** 选集 / 下一集。autoplay=false → 只定位不起播；缺省时已在播（或死终态）才接播。 */
    fun selectEpisode(episodeId: Long, autoplay: Boolean? = null, startSec: Int? = null) {
        // Works from one snapshot of state for all checks below.
        val s = _state.value
        val d = s.detail ?: return
        // 非本片的集 id → 忽略
        if (d.episodes.none { it.id == episodeId }) return
        // Reselecting the current episode only starts it when idle and autoplay is explicitly
        // true.
        if (episodeId == s.currentEpisodeId) {
            // 同集：仅在空闲且要求自动播放时起播
            if (s.phase == PlayerPhase.Idle && autoplay == true) {
                startSec?.let { pendingStartSec = it }
                requestPlay()
            }
            return
        }
        // An explicit autoplay wins; otherwise playback continues if it was running or had died.
        val play = autoplay ?: (s.phase == PlayerPhase.Playing || s.phase is PlayerPhase.Dead)
        // Runs before stop and before currentEpisodeId changes, so the final history report and
        // failure flush use the outgoing episode.
        finishEpisode()
        controller.stop()
        // Supersedes any in-flight load, rescue or retry for the previous episode.
        val gen = ++detailGeneration
        // 切集立刻进入加载态，并清掉上一集的弹幕与提示
        _state.update {
            // The phase is set at once so the UI shows the target state while the episode loads.
            it.copy(
                phase = if (play) PlayerPhase.Playing else PlayerPhase.Idle,
                currentEpisodeId = episodeId,
                episodeLoading = true,
                resumeHint = null,
                outroCountdown = null,
                danmaku = emptyList(),
                myDanmaku = emptyList(),
                crossResume = it.crossResume?.takeIf { cr -> cr.episodeId != episodeId },
                playerTip = null,
            )
        }
        viewModelScope.launch {
            try {
                // Fetches detail for the chosen episode, reusing applyDetail.
                val detail = movies.detail(mediaId, episodeId)
                if (gen != detailGeneration) return@launch
                applyDetail(detail, episodeId)
                _state.update { it.copy(episodeLoading = false) }
                // 起播点：显式给定 > 该集的续播点 > 0
                pendingStartSec = startSec
                    ?: savedResume?.takeIf { it.episodeId == episodeId }?.positionSec ?: 0
                // Goes through the cellular guard and preroll, and once the preroll has been shown
                // that reaches startMain directly.
                if (play) guardCellular { startWithPreroll() }
            } catch (e: Exception) {
                if (gen != detailGeneration) return@launch
                // 失败落 Idle，不播空壳
                _state.update { it.copy(phase = PlayerPhase.Idle, episodeLoading = false) }
                toast(if (e is ApiException && e.isContentNotFound) "该集不存在或已下架" else "加载失败，请重试")
            }
        }
    }

    /**
     * With no next episode nothing happens; startSec 0 makes the next episode start from the top
     * instead of its saved point.
     */
    fun playNext() {
        val s = _state.value
        val next = EpisodeLogic.nextEpisode(s.detail?.episodes ?: emptyList(), s.currentEpisodeId) ?: return
        selectEpisode(next.id, autoplay = true, startSec = 0)
    }

    /** 一集播放周期收尾：末报 + 归零所有按集计数 */
    private fun finishEpisode() {
        // Runs before the flags are reset, because reportHistory needs playbackStarted still true.
        reportHistory()
        settleFailures(recovered = false)
        playbackStarted = false; detailRefetched = false; trackerErrorReported = false; secondsSinceHistory = 0
        lastIsPlaying = false; lastPlayWhenReady = false
    }

    // ───────────── 播放事件 / 状态 → 业务 ─────────────

    private fun onPlayerEvent(event: PlayerEvent) {
        // Events that arrive before a detail exists are ignored.
        val s = _state.value
        val d = s.detail ?: return
        when (event) {
            is PlayerEvent.FirstFrame -> {
                // The first frame opens history reporting, writes an immediate report, and runs
                // the intro check.
                playbackStarted = true
                reportHistory() // 起播即上报
                checkSkipIntro()
            }
            is PlayerEvent.LineFailed -> {
                val ep = d.episodes.firstOrNull { it.id == s.currentEpisodeId }
                // An empty line code is replaced by the lid as text.
                pendingFailures += PlaybackFailureRecord(
                    mediaId = d.id,
                    episodeName = ep?.name, episodeId = ep?.id,
                    lineCode = event.line.code.ifEmpty { event.line.lid.toString() },
                    reason = event.failure.reason, host = event.failure.host,
                )
                if (!trackerErrorReported) {
                    trackerErrorReported = true
                    videoTracker.onError() // 每集只报一次
                }
            }
            is PlayerEvent.LineSwitched -> {
                // Keeps the UI index in step with the player's own switch.
                _state.update { it.copy(lineIndex = event.toIndex) }
                if (event.automatic) {
                    // 自动切换后记为偏好，切集时沿用
                    preferredLineCode = s.lines.getOrNull(event.toIndex)?.code
                    toast("当前线路不可用，正在为你切换…")
                }
            }
            // Pending failures are flushed as recovered once playback resumes on some line.
            PlayerEvent.Recovered -> settleFailures(recovered = true)
            is PlayerEvent.AllLinesFailed -> rescue()
            PlayerEvent.Ended -> {
                videoTracker.onEnded()
                // ended=true reports the full duration as progress.
                reportHistory(ended = true) // 自然完播：按总时长上报
                // The outro countdown may already have advanced; this path covers reaching the end
                // without it.
                if (EpisodeLogic.nextEpisode(d.episodes, s.currentEpisodeId) != null &&
                    !outroCancelled
                ) {
                    playNext()
                }
            }
        }
    }

    private fun onPlaybackState(p: PlaybackState) {
        // 竖画面且内容标为短剧画布 → 进入沉浸短剧形态
        val s = _state.value
        // Needs a known width, a portrait frame and a title marked as short canvas; this method
        // does not turn immersive form off.
        if (!s.immersiveShort && p.videoWidth > 0 && p.videoHeight > p.videoWidth &&
            (s.detail?.isShortCanvas == true)
        ) {
            _state.update { it.copy(immersiveShort = true) }
        }
        // isPlaying 跳变才发播放事件
        if (p.isPlaying != lastIsPlaying) {
            lastIsPlaying = p.isPlaying
            if (p.isPlaying) videoTracker.onPlay()
        }
        // playWhenReady true→false（非结束）视为用户暂停：记暂停并上报进度
        val wasPlayWhenReady = lastPlayWhenReady
        if (p.playWhenReady != wasPlayWhenReady) {
            lastPlayWhenReady = p.playWhenReady
            // Only an active→inactive change of playWhenReady that is not an end and has a request
            // counts as a pause, which also writes history.
            if (wasPlayWhenReady && !p.playWhenReady && !p.isEnded && p.request != null) {
                videoTracker.onPause()
                reportHistory()
            }
        }
    }

    // ───────────── 每秒节拍：过片头/片尾 + 历史上报 ─────────────

    private fun onSecond() {
        // The hint countdown runs in every phase: a value of 5 shows for about five ticks before
        // it is cleared.
        val s = _state.value
        // 续播提示倒计时，归零后收起
        s.resumeHint?.let { hint ->
            _state.update { it.copy(resumeHint = if (hint.countdown <= 1) null else hint.copy(countdown = hint.countdown - 1)) }
        }
        // The rest only runs while playing and after the player reports it has started.
        if (s.phase != PlayerPhase.Playing) return
        val p = controller.state.value
        if (!p.hasStarted) return
        videoTracker.onTick(p.positionMs, p.durationMs)
        checkSkipIntro()
        checkOutro(p)
        // The counter only advances on playing ticks, so history is written after about 10 of
        // them.
        if (p.isPlaying && ++secondsSinceHistory >= HISTORY_INTERVAL_SEC) reportHistory()
    }

    /** 自动跳过 plan：片头片尾配置 + 是否首集 + 用户开关。 */
    private fun skipPlan(): SkipPlan? {
        val s = _state.value
        val d = s.detail ?: return null
        // An episode index of 0 or less counts as the first episode.
        return SkipRules.plan(d.skip, s.currentEpisodeIndex <= 0, s.settings.skipIntroOutro)
    }

    private fun checkSkipIntro() {
        // Called from FirstFrame and every tick, but the flag limits it to one decision per start.
        if (introHandled) return
        val p = controller.state.value
        if (!p.hasStarted) return
        // Set before the plan check, so no plan or a position past the intro also counts as
        // handled.
        introHandled = true
        val plan = skipPlan() ?: return
        if (SkipRules.shouldSkipIntro(plan, p.positionMs / 1000)) {
            // A plan introEndSec of 90 seeks to 90000 ms.
            controller.seekTo(plan.introEndSec!! * 1000L)
            _state.update { it.copy(playerTip = "已为你跳过片头") }
        }
    }

    private fun checkOutro(p: PlaybackState) {
        val s = _state.value
        val plan = skipPlan() ?: return
        // With no next episode there is nothing to count down to.
        if (EpisodeLogic.nextEpisode(s.detail?.episodes ?: emptyList(), s.currentEpisodeId) == null) return
        if (outroCancelled) return
        val inOutro = SkipRules.inOutro(plan, p.positionMs / 1000, p.durationMs / 1000)
        // Entering the outro while playing starts the countdown, leaving it clears it, and
        // otherwise it ticks down only while playing.
        when {
            inOutro && !outroHandled && s.outroCountdown == null && p.isPlaying -> {
                // 进入片尾 → 开始倒计时
                _state.update { it.copy(outroCountdown = OUTRO_COUNTDOWN_SEC) }
            }
            s.outroCountdown != null && !inOutro -> {
                // 拖离片尾 → 取消倒计时
                _state.update { it.copy(outroCountdown = null) }
            }
            s.outroCountdown != null -> {
                // Set to 5 on one tick, it shows 4, 3, 2, 1 on the next four, and the fifth calls
                // playNext.
                if (s.outroCountdown <= 1) {
                    outroHandled = true
                    _state.update { it.copy(outroCountdown = null) }
                    playNext()
                } else if (p.isPlaying) {
                    _state.update { it.copy(outroCountdown = s.outroCountdown - 1) }
                }
            }
        }
    }

    // ───────────── 失败救援 ─────────────

    private fun rescue() {
        val s = _state.value
        // A second total failure in the same episode goes straight to the dead state.
        if (detailRefetched) {
            die(unavailable = false)
            return
        }
        detailRefetched = true
        toast("正在重新获取播放地址…")
        val epId = s.currentEpisodeId
        // Play state and last position are captured before the fetch so the replay can restore
        // them.
        val wasPlaying = controller.state.value.playWhenReady
        val resumeMs = controller.lastPlayedPositionMs
        // 代系快照：等待期间用户切了集 → 丢弃这次刷新
        val gen = ++detailGeneration
        viewModelScope.launch {
            try {
                val detail = movies.detail(mediaId, epId)
                if (gen != detailGeneration || _state.value.currentEpisodeId != epId) return@launch
                // A detail with no usable URL at all is treated as dead rather than replayed.
                if (detail.playLinks.all { it.m3u8Url.isBlank() }) return@launch die(unavailable = false)
                applyDetail(detail, epId)
                controller.play(
                    PlayRequest(
                        mediaId = detail.id,
                        episodeId = epId ?: 0,
                        lines = _state.value.lines,
                        title = detail.title,
                        startPositionMs = resumeMs ?: 0,
                        lineIndex = _state.value.lineIndex,
                        playWhenReady = wasPlaying,
                    ),
                )
                // Cleared so the next first frame reopens history reporting and reports again.
                playbackStarted = false
            } catch (e: Exception) {
                if (gen != detailGeneration) return@launch
                // Only a not-found API error marks the title unavailable; everything else stays
                // retryable.
                die(unavailable = e is ApiException && e.isContentNotFound)
            }
        }
    }

    /** 死终态：unavailable 表示内容不存在或已下架，否则为暂时无法播放。 */
    private fun die(unavailable: Boolean) {
        // Failures are flushed as not recovered before the dead state is shown.
        settleFailures(recovered = false)
        _state.update { it.copy(phase = PlayerPhase.Dead(unavailable), outroCountdown = null) }
        toast(
            if (unavailable) "该影片不存在或已下架"
            else "该资源暂时无法播放，我们已记录",
        )
    }

    /** 死终态「重试」：重新拉取播放地址，从上次播放位置起播。 */
    fun retryPlayback() {
        val epId = _state.value.currentEpisodeId
        val resumeMs = controller.lastPlayedPositionMs
        // Clears the rescue flag so the retried playback gets its own rescue attempt.
        detailRefetched = false
        controller.stop()
        // Taking a new generation drops any in-flight load or rescue.
        val gen = ++detailGeneration // 丢弃在途请求
        _state.update { it.copy(phase = PlayerPhase.Playing) }
        viewModelScope.launch {
            try {
                val detail = movies.detail(mediaId, epId)
                if (gen != detailGeneration) return@launch
                applyDetail(detail, epId)
                // Whole seconds are kept: 125700 ms becomes 125.
                pendingStartSec = ((resumeMs ?: 0) / 1000).toInt() // 由 startMain 消费
                // Calls startMain directly, without the cellular check or preroll.
                startMain()
            } catch (e: Exception) {
                if (gen != detailGeneration) return@launch
                die(unavailable = e is ApiException && e.isContentNotFound)
            }
        }
    }

    private fun settleFailures(recovered: Boolean) {
        if (pendingFailures.isEmpty()) return
        // The list is copied and cleared before reporting, so records added during the reports
        // wait for the next flush.
        val batch = pendingFailures.toList()
        pendingFailures.clear()
        batch.forEach { failureReporter.report(it, recovered) }
    }

    // ───────────── 历史上报 ─────────────

    private fun reportHistory(ended: Boolean = false) {
        // The counter is reset even when the report is skipped below.
        secondsSinceHistory = 0
        // 未起播或历史基线未就绪时不上报，避免写出 0 进度
        if (!playbackStarted || !historyReady) return
        val s = _state.value
        val d = s.detail ?: return
        val p = controller.state.value
        // 完播按总时长；否则优先用最后一次实际播放位置
        val posMs = if (ended) p.durationMs else controller.lastPlayedPositionMs ?: p.positionMs
        val session = auth.session.value
        val ep = d.episodes.firstOrNull { it.id == s.currentEpisodeId }
        // When the player reports 0 duration, for example 800 ms giving 0 s, the episode's own
        // durationSeconds is used; the cover falls back from the SEO image to the title cover.
        history.submit(
            HistorySnapshot(
                mediaId = d.id, episodeId = s.currentEpisodeId, progressSec = (posMs / 1000).toInt(),
                durationSec = (p.durationMs / 1000).toInt().takeIf { it > 0 } ?: ep?.durationSeconds,
                loggedIn = session.isLoggedIn, userId = session.userId,
                title = d.title, cover = d.seo.img.ifEmpty { d.cover },
                episodeKind = d.episodeKind, episodeName = ep?.name, episodeCount = d.episodes.size,
            ),
        )
    }

    // ───────────── 生命周期 ─────────────

    fun onBackground() {
        // Pausing goes through onPlaybackState's pause path, which writes history; when already
        // paused it is written here instead.
        videoTracker.onBackground()
        // 暂停会经 onPlaybackState 上报进度；已暂停时直接上报
        if (controller.state.value.playWhenReady) controller.pause() else reportHistory()
    }

    override fun onCleared() {
        // Reported before release while the controller state can still be read.
        reportHistory()
        settleFailures(recovered = false)
        adJob?.cancel()
        controller.release()
        super.onCleared()
    }

    // ───────────── 收藏 / 点赞（未登录 → 引导登录）─────────────

    /** 乐观更新，失败回滚。 */
    fun toggleFavorite() {
        val s = _state.value
        val d = s.detail ?: return
        if (!s.isLoggedIn) return requireLogin()
        val prev = s.favorited
        // Optimistic flip; a count of 12 becomes 13 and a failure puts it back to 12, never
        // dropping below 0.
        _state.update { it.copy(favorited = !prev, favoriteCount = (it.favoriteCount + if (prev) -1 else 1).coerceAtLeast(0)) }
        viewModelScope.launch {
            try {
                val us = movies.toggleFavorite(d.id)
                // Only the flag follows the server; the count stays as set optimistically.
                _state.update { it.copy(favorited = us.favorited) }
                tracker.interaction("favorite", d.id, d.title, prev)
                toast(if (prev) "已取消${s.favoriteVerb}" else if (s.isSeries) "已追剧" else "已收藏")
            } catch (e: Exception) {
                _state.update { it.copy(favorited = prev, favoriteCount = (it.favoriteCount + if (prev) 1 else -1).coerceAtLeast(0)) }
                // An expired token sends the login prompt instead of an error toast.
                if (e is ApiException && e.isTokenExpired) requireLogin() else toast(e.errorText())
            }
        }
    }

    fun toggleLike() {
        val s = _state.value
        val d = s.detail ?: return
        if (!s.isLoggedIn) return requireLogin()
        val prev = s.liked
        // Same optimistic flip, count rule and rollback as toggleFavorite.
        _state.update { it.copy(liked = !prev, likeCount = (it.likeCount + if (prev) -1 else 1).coerceAtLeast(0)) }
        viewModelScope.launch {
            try {
                val us = movies.toggleLove(d.id)
                _state.update { it.copy(liked = us.liked) }
                tracker.interaction("like", d.id, d.title, prev)
            } catch (e: Exception) {
                _state.update { it.copy(liked = prev, likeCount = (it.likeCount + if (prev) 1 else -1).coerceAtLeast(0)) }
                if (e is ApiException && e.isTokenExpired) requireLogin() else toast(e.errorText())
            }
        }
    }

    fun share() {
        val d = _state.value.detail ?: return
        // The share text is the title in 《》 followed by the resolved title URL.
        val url = resolver.resolve("/title/${d.id}")
        _events.tryEmit(DetailEvent.Share("《${d.title}》$url"))
    }

    fun requireLogin() {
        _events.tryEmit(DetailEvent.RequireLogin)
    }

    // ───────────── 弹幕 ─────────────

    fun setDanmakuEnabled(enabled: Boolean) {
        // The preference write is async, so the load is forced instead of waiting for the settings
        // flow to update.
        viewModelScope.launch { danmakuPrefs.setEnabled(enabled) }
        if (enabled && _state.value.danmaku.isEmpty()) loadDanmaku(force = true)
    }

    private fun loadDanmaku(force: Boolean = false) {
        val s = _state.value
        val d = s.detail ?: return
        // The site switch is required; the user switch can be bypassed with force.
        if (!s.danmakuSiteEnabled || (!s.settings.danmakuEnabled && !force)) return
        val epId = s.currentEpisodeId
        danmakuJob?.cancel() // 不堆积在途请求
        danmakuJob = viewModelScope.launch {
            // 拉取失败静默，保留已有弹幕
            val list = runCatching {
                danmakuRepo.list(DanmakuListRequest(d.id, epId))
            }.getOrNull() ?: return@launch
            // Drops the result if the episode changed while it was loading.
            if (_state.value.currentEpisodeId != epId) return@launch // 等待期间已切集
            // Entries with id 0 or less or blank text are dropped, the rest sorted by position; an
            // empty result under the "danmaku" QA flag is replaced by fixture data.
            val dm = list.filter { it.id > 0 && it.content.isNotBlank() }
                .sortedBy { it.pos }
            _state.update {
                it.copy(danmaku = if (dm.isEmpty() && "danmaku" in qa) demoDanmaku() else dm)
            }
        }
    }

    /** 发送弹幕；成功后追加到本人弹幕列表，结果经 onDone 回调。 */
    fun sendDanmaku(text: String, onDone: (Boolean) -> Unit) {
        val txt = text.trim()
        val s = _state.value
        // Missing detail, empty text and guests all report false at once; guests also get the
        // login prompt.
        val d = s.detail ?: return onDone(false)
        if (txt.isEmpty()) return onDone(false)
        if (!s.isLoggedIn) { requireLogin(); return onDone(false) }
        // 以整秒计的播放位置
        val time = (controller.state.value.positionMs / 1000).toDouble()
        viewModelScope.launch {
            try {
                val id = danmakuRepo.send(DanmakuDoRequest(d.id, txt, subId = s.currentEpisodeId, pos = time))
                _state.update { it.copy(myDanmaku = it.myDanmaku + DanmakuItem(id, txt, time + 0.5)) }
                tracker.danmaku(d.id)
                toast("弹幕已发送")
                onDone(true)
            } catch (e: Exception) {
                if (e is ApiException && e.isTokenExpired) requireLogin() else toast(e.errorText())
                onDone(false)
            }
        }
    }

    /** QA fixture：600 条密集弹幕。 */
    private fun demoDanmaku(): List<DanmakuItem> {
        val lines = listOf(
            "前方高能", "这段太燃了", "哈哈哈哈哈", "名场面打卡", "画质好清晰",
            "BGM 好听", "来了来了", "泪目", "二刷路过", "演技在线",
        )
        val colors = listOf(0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0x35C8FF, 0xFF8066, 0xFFE066)
        return (0 until 600).map { i ->
            DanmakuItem(
                id = i + 1L, content = lines[i % lines.size],
                pos = i * 0.5, color = colors[i % colors.size].toLong(),
                mode = if (i % 37 == 0) 1 else 0,
            )
        }
    }

    // ───────────── 工具 ─────────────

    private fun toast(message: String) {
        _events.tryEmit(DetailEvent.Toast(message))
    }

    /**
     * API errors use their own message when present; I/O errors get the network text.
     */
    private fun Exception.errorText(): String = when (this) {
        is ApiException -> message ?: "操作失败，请重试"
        is java.io.IOException -> "网络不给力，请重试"
        else -> "操作失败，请重试"
    }

    /**
     * The first three are seconds: the outro countdown, the playing-tick interval for history, and
     * the resume-hint display ticks.
     */
    companion object {
        /** 自动下一集倒计时秒数。 */
        const val OUTRO_COUNTDOWN_SEC = 5
        /** 历史上报间隔（秒）。 */
        const val HISTORY_INTERVAL_SEC = 10
        /**
         * Starting value of ResumeHint's countdown, decremented once per tick in onSecond.
         */
        const val RESUME_HINT_SECONDS = 5
        /** 贴片广告缺省秒数。 */
        const val DEFAULT_AD_SECONDS = 5

        /** 本进程期间已确认「用移动网络也播」。 */
        @Volatile private var cellularAcknowledged = false
    }
}
