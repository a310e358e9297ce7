/*
 * Serializable counts of favorites, loves and history; missing fields decode as zero.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class MineStatsCounts(
    val favorite: Int = 0,
    val love: Int = 0,
    val history: Int = 0,
)
