/*
 * Serializable wrapper holding a single lid, which has no default and so must be supplied.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayUrlRequest(val lid: Long)
