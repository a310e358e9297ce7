/*
 * Serializable year paired with a Long count, both defaulting to 0 when absent.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class YearItem(
    val year: Int = 0,
    val count: Long = 0,
)
