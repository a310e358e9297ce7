package tv.weltavia.app.core.model

/**
 * One entry of the site's root "keywords" array, built by SiteInfo.parse.
 */
data class HotKeyword(
    val id: String,
    val name: String,
)
