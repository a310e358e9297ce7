/*
 * Serializable tag reference by id and name; absent fields take defaults.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TagRef(
    val id: Long = 0L,
    val name: String = "",
)
