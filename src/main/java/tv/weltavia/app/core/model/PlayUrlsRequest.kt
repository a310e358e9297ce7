/*
 * Serializable payload wrapping a list of Long lids; decoding fails if that field is missing.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PlayUrlsRequest(
    val lids: List<Long>,
)
