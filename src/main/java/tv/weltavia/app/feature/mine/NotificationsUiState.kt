package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.NotificationItem

/** 站内信 tab 的状态。 */
data class NotificationsUiState(
    val items:        List<NotificationItem> = emptyList(),
    val loading:      Boolean = true,      // 首屏拉取
    val loadingMore:  Boolean = false,     // 滚动到底的追加拉取
    val hasMore:      Boolean = false,
    val error:        String? = null,
    /** false = 没登录（游客） */
    val loggedIn:     Boolean = true,
)
