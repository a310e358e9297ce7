package tv.weltavia.app.core.data.session

import kotlinx.serialization.Serializable

/**
 * The credential remembered for "记住我" quick re-login — a QR scan, or a username +
 * password login.
 */
@Serializable
data class RememberedAccount(
  val type: String,
  val account: String,
  val password: String? = null,
) {
  /**
   * Values for [type], kept as plain strings in the serialized form.
   */
  companion object {
    const val TYPE_QR = "qr"
    const val TYPE_USERNAME = "username"
  }
}
