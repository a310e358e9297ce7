/*
 * Serializable id-and-name pair; the 0 and empty defaults let JSON omit either field.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CategoryItem(
    val id: Long = 0,
    val name: String = "",
)
