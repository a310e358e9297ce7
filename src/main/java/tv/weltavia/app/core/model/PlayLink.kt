/*
 * Serializable stream link; the m3u8_url and is_default JSON keys map to camelCase properties.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to their defaults.
 */
@Serializable
data class PlayLink(
    val lid: Long = 0,
    @SerialName("m3u8_url") val m3u8Url: String = "",
    val code: String = "",
    val name: String = "",
    @SerialName("is_default") val isDefault: Boolean = false,
)
