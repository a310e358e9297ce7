package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MineStats

/** 「我的」页 UI 状态。 */
data class MineUiState(
    val profile: MineProfile = MineProfile(),
    val stats: MineStats? = null,
    // 远端观看历史中未看完的部分。
    val continueList: List<HistoryCard> = emptyList(),
    val favorites: List<MediaCard> = emptyList(),
    val history: List<HistoryCard> = emptyList(),
    val loves: List<MediaCard> = emptyList(),
    // 游客的本机播放记录。
    val localContinue: List<HistoryCard> = emptyList(),
    val loading: Boolean = false,
    val error: String? = null,
    // 未读消息数与有新回复的反馈数。
    val unread: Int = 0,
    val feedbackUnread: Int = 0,
    val serviceLink: String = "",
    val loggingOut: Boolean = false,
) {
    /** 追剧、历史、点赞都为空：没有可展示的观影足迹。 */
    val isBlank: Boolean get() = favorites.isEmpty() && history.isEmpty() && loves.isEmpty()
}
