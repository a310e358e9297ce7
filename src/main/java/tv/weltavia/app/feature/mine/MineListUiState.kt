package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.navigation.MineListType

/** 列表页 UI 状态。 */
data class MineListUiState(
    val type: MineListType,
    val items: List<MineListItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val error: String? = null,
    val loggedIn: Boolean = true,
    // 正在移除中的条目 id。
    val removing: Set<Long> = emptySet(),
) {
    /** 仅收藏/喜欢支持移除，且需已登录。 */
    val removable: Boolean get() = loggedIn && (type == MineListType.Favorite || type == MineListType.Love)
}
