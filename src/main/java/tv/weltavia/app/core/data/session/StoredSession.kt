package tv.weltavia.app.core.data.session

/**
 * The persisted remote-API session plus the cached account profile.
 */
data class StoredSession(
  val deviceId: String = "",
  val token: String = "",
  val userId: String = "",
  val hasLogin: Boolean = false,
  val nickname: String = "",
  val username: String = "",
  val avatar: String? = null,
  val isVip: Boolean = false,
  val channelCode: String = "",
  val shareCode: String = "",
)
