/*
 * Serializable url and expires_at pair; either field missing from the input decodes to an empty
 * string or 0.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayUrlResponse(
    val url: String = "",
    @SerialName("expires_at") val expiresAt: Long = 0,
)
