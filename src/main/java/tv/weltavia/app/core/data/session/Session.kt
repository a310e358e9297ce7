package tv.weltavia.app.core.data.session

/**
 * Read-only projection of the stored session — auth flags and the account identity;
 * the token itself is not included.
 */
data class Session(
  val deviceId: String,
  val userId: String,
  val isLoggedIn: Boolean,
  val hasToken: Boolean,
  val nickname: String,
  val username: String,
  val avatar: String?,
  val isVip: Boolean,
)
