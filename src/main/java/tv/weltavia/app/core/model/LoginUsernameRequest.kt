/*
 * Login request body carrying username, password and optional channel and share codes under
 * snake_case keys.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both codes default to null, so callers may leave them out.
 */
@Serializable
data class LoginUsernameRequest(
    val username: String,
    val password: String,
    @SerialName("channel_code") val channelCode: String? = null,
    @SerialName("share_code") val shareCode: String? = null,
)
