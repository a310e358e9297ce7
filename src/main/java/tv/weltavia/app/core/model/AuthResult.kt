/*
 * Holds the user data decoded from an authentication response, where every property has a default
 * so that absent keys decode to empty strings, false or null rather than failing. The three flag
 * fields go through YnBooleanSerializer, and authToken is derived from token and userId.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Authenticated user payload. The `is_vip`, `has_login` and `is_new_user`
 * flags use the Y/N boolean encoding.
 */
@Serializable
data class AuthResult(
    val token: String = "",
    @SerialName("user_id") val userId: String = "",
    val username: String = "",
    val nickname: String = "",
    val headico: String? = null,
    @SerialName("is_vip")
    @Serializable(with = YnBooleanSerializer::class)
    val isVip: Boolean = false,
    @SerialName("has_login")
    @Serializable(with = YnBooleanSerializer::class)
    val hasLogin: Boolean = false,
    @SerialName("channel_code") val channelCode: String? = null,
    @SerialName("is_new_user")
    @Serializable(with = YnBooleanSerializer::class)
    val isNewUser: Boolean = false
) {
    /**
     * Recomputed through composeAuthToken on each access; having no backing field, it is left out
     * of serialization.
     */
    val authToken: String get() = composeAuthToken(token, userId)
}
