/*
 * Serializable collection card whose fields all have defaults, so absent JSON keys decode to zero
 * or empty values; itemCount reads item_count.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CollectionCard(
    val id: Long = 0,
    val code: String = "",
    val title: String = "",
    val intro: String = "",
    val cover: String = "",
    @SerialName("item_count") val itemCount: Int = 0
)
