package tv.weltavia.app.feature.mine

/** 「我的」区块 UI 数据快照。 */
data class MineProfile(
    val loggedIn: Boolean = false,
    val nickname: String = "",
    val loginName: String = "",
    val userId: String = "",
    val avatar: String? = null,
    val isVip: Boolean = false,
)
