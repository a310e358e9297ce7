/*
 * Serializable login request with a required code, plus optional channel and share codes that
 * default to null and use snake_case keys.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginQrcodeRequest(
    val code: String,
    @SerialName("channel_code")
    val channelCode: String? = null,
    @SerialName("share_code")
    val shareCode: String? = null
)
