/*
 * Serializable name and count pair; missing fields decode as an empty name and zero.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class LanguageItem(
    val name: String = "",
    val count: Long = 0L,
)
