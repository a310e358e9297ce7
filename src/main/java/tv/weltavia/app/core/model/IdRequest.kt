/*
 * Wraps one Long id as a serializable body; with no default, decoding requires the id field.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class IdRequest(val id: Long)
