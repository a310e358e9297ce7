package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.NavBlock

internal data class RecommendState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
    val banner: NavBlock? = null,
    val floors: List<NavBlock> = emptyList(),
    val generation: Int = 0,
) {
    /**
     * True only when loading finished without error and there are no floors and no banner items; a
     * null banner counts as none.
     */
    val isEmpty: Boolean
        get() = !loading && error == null &&
            banner?.items.isNullOrEmpty() && floors.isEmpty()

    /**
     * The id of the Top-rail floor (the first non-ad floor), or `null`.
     */
    val topBlockId: Long? get() = floors.firstOrNull { !it.isAdBlock }?.id
}
