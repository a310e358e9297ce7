/*
 * Serializable MediaCard collection whose defaults, including an empty item list, fill absent
 * fields.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class Collection(
    val id: Long = 0,
    val code: String = "",
    val title: String = "",
    val intro: String = "",
    val cover: String = "",
    val items: List<MediaCard> = emptyList(),
)
