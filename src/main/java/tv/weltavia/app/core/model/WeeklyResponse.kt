/*
 * Serializable wrapper for a list of days; a missing days field decodes as empty.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyResponse(
    val days: List<WeeklyDay> = emptyList(),
)
