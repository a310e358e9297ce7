/*
 * Serializable SEO metadata holding a title, keywords, description and image.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent fields decode as empty strings, and the title reads key site_title.
 */
@Serializable
data class SeoInfo(
    @SerialName("site_title") val siteTitle: String = "",
    val keywords: String = "",
    val description: String = "",
    val img: String = "",
)
