/*
 * Backs the settings screen with one state flow of playback preferences, danmaku switches, site
 * links, login status, cache size and update status, plus a channel of one-off toast messages. The
 * initial state is built from the injected site config and a local update decision, then kept
 * current by four collectors started in init that each copy one slice into the state. User actions
 * launch coroutines in viewModelScope that write preferences, fetch domains, measure or clear
 * cache files, check for updates or log out, and report back by updating the state or sending a
 * toast.
 */
package tv.weltavia.app.feature.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil3.SingletonImageLoader
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.ops.AppOpsInitializer
import tv.weltavia.app.core.data.playback.DanmakuPreferences
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.settings.PlaybackPreferencesRepository
import tv.weltavia.app.core.model.UpdateDecision
import tv.weltavia.app.core.network.UrlResolver
import tv.weltavia.app.feature.settings.ops.OpsOverlay
import tv.weltavia.app.feature.settings.ops.OpsOverlayCoordinator
import tv.weltavia.app.feature.settings.update.AppUpdateManager

/**
 * 设置页：播放偏好、缓存、站点地址、账号与检查更新。
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: PlaybackPreferencesRepository,
    private val danmakuPrefs: DanmakuPreferences,
    private val siteConfig: SiteConfigRepository,
    private val updates: AppUpdateManager,
    private val overlays: OpsOverlayCoordinator,
    private val auth: AuthRepository,
    private val urlResolver: UrlResolver,
    site: SiteConfig,
    opsInit: AppOpsInitializer,
) : ViewModel() {

    /**
     * updateAvailable takes the Optional decision's version name first and falls back to the Force
     * one, so it stays null only when the decision is neither.
     */
    private val _state = MutableStateFlow(
        SettingsUiState(
            appName = site.appName,
            versionName = site.versionName,
            versionCode = site.versionCode,
            channel = opsInit.channel,
            links = SiteLinks.from(siteConfig.siteInfo.value),
            loggedIn = auth.session.value.isLoggedIn,
            // 启动时按当前站点信息判定是否已有新版本（可选或强制）。
            updateAvailable = (updates.decide(siteConfig.siteInfo.value) as? UpdateDecision.Optional)?.info?.versionName
                ?: (updates.decide(siteConfig.siteInfo.value) as? UpdateDecision.Force)?.info?.versionName,
        ),
    )
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * A buffered channel lets send return without waiting for a collector until the buffer fills;
     * receiveAsFlow hands each toast to a single collector rather than replaying it.
     */
    private val _toasts = Channel<String>(Channel.BUFFERED)
    val toasts: Flow<String> = _toasts.receiveAsFlow()

    /**
     * Each collector only copies its own fields into the state, so the four can emit in any order
     * without overwriting each other's data.
     */
    init {
        // 持续跟随偏好、会话、站点信息与弹幕开关。
        viewModelScope.launch {
            prefs.preferences.collect { p -> _state.update { it.copy(playback = p) } }
        }
        viewModelScope.launch {
            auth.session.collect { s -> _state.update { it.copy(loggedIn = s.isLoggedIn) } }
        }
        viewModelScope.launch {
            siteConfig.siteInfo.collect { info ->
                _state.update { it.copy(links = SiteLinks.from(info), danmakuAvailable = info?.isFeatureEnabled(FEATURE_DANMAKU) ?: true) }
            }
        }
        viewModelScope.launch {
            danmakuPrefs.enabled.collect { on -> _state.update { it.copy(danmakuEnabled = on) } }
        }
        // Cache size is measured once at creation; clearCache calls refreshCacheSize again when it
        // finishes.
        refreshCacheSize()
    }

    // —— 播放 ——
    fun setSkipIntroOutro(v: Boolean) = viewModelScope.launch { prefs.setSkipIntroOutro(v) }
    fun setDefaultSpeed(v: Float) = viewModelScope.launch { prefs.setDefaultSpeed(v) }
    fun setCellularWarn(v: Boolean) = viewModelScope.launch { prefs.setCellularWarn(v) }

    /** 弹幕总开关（本地偏好）。 */
    fun setDanmakuEnabled(v: Boolean) = viewModelScope.launch { danmakuPrefs.setEnabled(v) }

    /** 站点子页地址，交由 [UrlResolver] 解析。 */
    fun sitePage(path: String): String = urlResolver.resolve(path)

    /**
     * 拉取站点地址列表，过滤掉空地址。
     * 失败时保持原状，不 toast 打扰。
     */
    fun loadDomains() {
        viewModelScope.launch {
            // Any failure, including an empty result, leaves the previous domains list untouched.
            runCatching { siteConfig.domains() }
                .onSuccess { list -> _state.update { it.copy(domains = list.filter { d -> d.url.isNotBlank() }) } }
        }
    }

    fun refreshCacheSize() {
        viewModelScope.launch {
            // Directory walking runs on the IO dispatcher, and only the final total is published
            // to the state.
            val size = withContext(Dispatchers.IO) {
                (context.cacheDir.listFiles()
                    ?.filter { it.name != UPDATES_DIR } // 不统计更新安装包目录
                    ?.sumOf { dirSize(it) } ?: 0L) +
                    (context.externalCacheDir?.let { dirSize(it) } ?: 0L) // 清除时也清理 externalCacheDir，须同口径纳入统计
            }
            _state.update { it.copy(cacheBytes = size) }
        }
    }

    fun clearCache() {
        // The clearing flag turns a second tap into a no-op until the current clear has finished.
        if (_state.value.clearing) return
        _state.update { it.copy(clearing = true) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Image loader clearing is wrapped on its own, so a failure there still lets the
                // file deletion below run.
                runCatching {
                    val loader = SingletonImageLoader.get(context)
                    loader.memoryCache?.clear()
                    loader.diskCache?.clear()
                }
                // 清 cacheDir 下除 `updates/` 外的一切 + externalCacheDir；
                // updates/ 是已下载的安装包，不属「缓存」。个别删除失败跳过，不影响其余。
                context.cacheDir.listFiles()?.filter { it.name != UPDATES_DIR }?.forEach { runCatching { it.deleteRecursively() } }
                context.externalCacheDir?.listFiles()?.forEach { runCatching { it.deleteRecursively() } }
            }
            // Resetting the flag, re-measuring and then toasting means the screen shows the new
            // size rather than the old figure.
            _state.update { it.copy(clearing = false) }
            refreshCacheSize()
            _toasts.send("缓存已清除")
        }
    }

    // —— 检查更新 ——
    /**
     * 主动检查更新：有新版本时记录版本号并入队更新弹窗（强制 / 可选），
     * 否则清空版本号并提示已是最新版本。
     */
    fun checkUpdate() {
        // The flag blocks overlapping checks; it is reset after whichever branch of the when runs.
        if (_state.value.checkingUpdate) return
        _state.update { it.copy(checkingUpdate = true) }
        viewModelScope.launch {
            when (val d = updates.checkRemote()) {
                is UpdateDecision.Optional -> {
                    _state.update { it.copy(updateAvailable = d.info.versionName) }
                    // The Boolean passed to OpsOverlay.Update is false for an optional update and
                    // true for a forced one, and both branches record the version name first.
                    overlays.enqueue(OpsOverlay.Update(d.info, false))
                }
                is UpdateDecision.Force -> {
                    _state.update { it.copy(updateAvailable = d.info.versionName) }
                    overlays.enqueue(OpsOverlay.Update(d.info, true))
                }
                UpdateDecision.None -> {
                    _state.update { it.copy(updateAvailable = null) }
                    _toasts.send("已是最新版本")
                }
            }
            _state.update { it.copy(checkingUpdate = false) }
        }
    }

    /**
     * runCatching means the logout toast is sent even if auth.logout throws.
     */
    fun logout() = viewModelScope.launch { runCatching { auth.logout() }; _toasts.send("已退出登录") }

    /** 分享文案：永久地址 > 备用 > 主地址。 */
    fun shareText(): String {
        val s = _state.value
        // The first non-blank link wins. For example, with a blank permanent URL, a backup URL of
        // b and a site URL of s, base becomes normalizeDomain(b).
        val base = listOf(s.links.permanentUrl, s.links.backupUrl, s.links.siteUrl)
            .firstOrNull { !it.isNullOrBlank() }
            ?.let(SiteLinks::normalizeDomain)
            ?: sitePage("/") // 无可用地址时回退到当前线路首页
        // The backup line is added only when its normalized form differs from base, so in that
        // example it is left out because the backup already is the base.
        val backup = s.links.backupUrl
            ?.takeIf { it.isNotBlank() && SiteLinks.normalizeDomain(it) != base }
            ?.let { "\n备用地址：${SiteLinks.normalizeDomain(it)}" }.orEmpty()
        return "推荐你用「${s.appName}」看剧，海量好剧免费看。\n永久地址：$base$backup"
    }

    companion object {
        /** 弹幕功能开关的 feature key。 */
        const val FEATURE_DANMAKU = "danmaku"

        /**
         * Both refreshCacheSize and clearCache skip this top-level entry under cacheDir.
         * externalCacheDir has no such filter.
         */
        private const val UPDATES_DIR = "updates" // 更新安装包目录，不计入缓存统计与清除

        /**
         * Sizes are summed recursively. A folder holding files of 10 and 20 bytes and a subfolder
         * with a 5-byte file gives 35, and a null listFiles result counts as 0.
         */
        fun dirSize(f: File): Long =
            if (f.isFile) f.length() else f.listFiles()?.sumOf { dirSize(it) } ?: 0L
    }
}
