/*
 * Serializable request holding a required numeric id and an optional lid, which is null when
 * omitted.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DetailRequest(val id: Long, val lid: Long? = null)
