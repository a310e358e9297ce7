/*
 * Immutable snapshot of the movie detail and player screen, covering loading and error flags, the
 * loaded detail, the chosen episode and play line, player phase, ad, account state, resume hints,
 * danmaku and playback settings. Getters in the body derive labels and positions from these fields
 * on each read. Defaults describe a screen still loading with nothing selected.
 */
package tv.weltavia.app.feature.detail

import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.player.PlayLine

data class DetailUiState(
    val loading: Boolean = true,
    val error: String? = null,
    val offline: Boolean = false,
    val detail: MovieDetail? = null,
    val currentEpisodeId: Long? = null,
    val episodeLoading: Boolean = false,
    val lines: List<PlayLine> = emptyList(),
    val lineIndex: Int = 0,
    val phase: PlayerPhase = PlayerPhase.Idle,
    /** 当前广告；无广告时为 null */
    val ad: AdUi? = null,
    // 账户
    val isLoggedIn: Boolean = false,
    val myUserId: String = "",
    val liked: Boolean = false,
    val favorited: Boolean = false,
    val likeCount: Long = 0,
    val favoriteCount: Long = 0,
    val crossResume: CrossResume? = null,
    val resumeHint: ResumeHint? = null,
    /** 片尾倒计时；非 null 时展示 */
    val outroCountdown: Int? = null,
    /** 手机流量提示弹窗显隐 */
    val cellularPrompt: Boolean = false,
    /** 弹幕：网站总开关，与用户开关同时开启才生效 */
    val danmakuSiteEnabled: Boolean = true,
    /** 评论：网站总开关（默认开） */
    val commentEnabled: Boolean = true,
    /** 当前集弹幕；[myDanmaku] 为本人发送的弹幕。 */
    val danmaku: List<DanmakuItem> = emptyList(),
    val myDanmaku: List<DanmakuItem> = emptyList(),
    val settings: PlaybackSettings = PlaybackSettings(),
    /** 播放页提示文案 */
    val playerTip: String? = null,
    val immersiveShort: Boolean = false,
) {
    /** 有更新状态或多于 1 集 → 文案"追剧"，否则"收藏"。 */
    val isSeries: Boolean get() = detail?.updateStatus != null || (detail?.episodes?.size ?: 0) > 1
    /**
     * A null detail counts as zero episodes, so it reads "收藏". One episode with no update status
     * also gives "收藏", while two episodes give "追剧".
     */
    val favoriteVerb: String get() = if (isSeries) "追剧" else "收藏"

    /** 弹幕生效开关 = 网站总开关 × 用户开关。 */
    val danmakuOn: Boolean get() = danmakuSiteEnabled && settings.danmakuEnabled

    /**
     * Yields -1 when detail or its episodes are null or no episode id matches, so check before
     * indexing.
     */
    val currentEpisodeIndex: Int
        get() = detail?.episodes?.indexOfFirst { it.id == currentEpisodeId } ?: -1
}
