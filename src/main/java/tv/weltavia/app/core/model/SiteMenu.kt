package tv.weltavia.app.core.model

/**
 * One entry of the site's "menus", built by SiteInfo.parse.
 */
data class SiteMenu(
    val name: String,
    val navId: String,
    val code: String,
    val extend: String,
    val link: String,
)
