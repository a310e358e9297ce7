/*
 * Serializable tag with id, name, group and count; absent fields take defaults.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TagItem(
    val id: Long = 0L,
    val name: String = "",
    val group: String = "",
    val count: Long = 0L,
)
