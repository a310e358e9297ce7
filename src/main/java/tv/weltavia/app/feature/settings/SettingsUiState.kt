package tv.weltavia.app.feature.settings

import tv.weltavia.app.core.data.settings.PlaybackPreferences
import tv.weltavia.app.core.model.SystemDomain

/** 「设置」页整体界面状态 */
data class SettingsUiState(
    val playback: PlaybackPreferences = PlaybackPreferences(),
    val cacheBytes: Long? = null,
    val clearing: Boolean = false,
    val checkingUpdate: Boolean = false,
    val updateAvailable: String? = null,
    val versionName: String = "",
    val versionCode: Int = 0,
    val appName: String = "",
    /** 当前安装包渠道。 */
    val channel: String? = null,
    val links: SiteLinks = SiteLinks(),
    val domains: List<SystemDomain> = emptyList(),
    val loggedIn: Boolean = false,
    /** 当前用户是否「显示弹幕」。 */
    val danmakuEnabled: Boolean = true,
    /** 弹幕功能是否可用。 */
    val danmakuAvailable: Boolean = true,
)
