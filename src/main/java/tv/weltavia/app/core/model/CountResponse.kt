/*
 * Serializable wrapper for one Int count; an absent field decodes as 0.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CountResponse(
    val count: Int = 0,
)
