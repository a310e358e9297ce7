/*
 * Serializable image-and-description pair whose empty defaults let JSON omit either key.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CardSeo(
    val img: String = "",
    val description: String = "",
)
