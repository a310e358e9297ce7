/*
 * Serializable weekday number with its cards; absent fields default to 0 and an empty list.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class WeeklyDay(
    val weekday: Int = 0,
    val items: List<WeeklyCard> = emptyList(),
)
