/*
 * Serializable device-login request body whose optional channel and share codes default to null
 * and use snake_case keys.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LoginDeviceRequest(
    @SerialName("channel_code")
    val channelCode: String? = null,
    @SerialName("share_code")
    val shareCode: String? = null
)
