/*
 * Serializable wrapper for one Long id; an absent field decodes as 0.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CreatedId(
    val id: Long = 0,
)
