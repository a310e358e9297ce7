/*
 * Serializable entry pairing an lid with a url; the JSON key expires_at maps to expiresAt, and
 * absent fields decode to 0 or empty.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PlayUrlItem(
    val lid: Long = 0,
    val url: String = "",
    @SerialName("expires_at") val expiresAt: Long = 0,
)
