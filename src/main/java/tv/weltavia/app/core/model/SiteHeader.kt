/*
 * Plain header metadata with no serialization annotations, every field defaulting to an empty
 * string.
 */
package tv.weltavia.app.core.model

data class SiteHeader(
    val siteTitle: String = "",
    val keywords: String = "",
    val description: String = "",
    val ogImage: String = "",
)
