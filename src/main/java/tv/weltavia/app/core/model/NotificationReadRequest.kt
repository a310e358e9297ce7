/*
 * Serializable body with an optional id list and flag, both null by default.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationReadRequest(
    val ids: List<String>? = null,
    val all: Boolean? = null,
)
