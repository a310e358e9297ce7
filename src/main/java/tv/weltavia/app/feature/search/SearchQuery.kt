/*
 * Search criteria made of a keyword and an optional person filter.
 */
package tv.weltavia.app.feature.search

data class SearchQuery(
    val keyword: String = "",
    val personId: Long? = null,
    val personName: String? = null,
    val personRole: String? = null,
) {
    /**
     * A whitespace-only keyword counts as empty. personName and personRole never affect this flag.
     */
    val isActive: Boolean get() = keyword.isNotBlank() || personId != null
}
