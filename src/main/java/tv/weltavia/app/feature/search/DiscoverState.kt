/*
 * Holds discovery UI state; it starts loading, with empty pinned, hot and movie-card lists.
 */
package tv.weltavia.app.feature.search

import tv.weltavia.app.core.model.MediaCard

data class DiscoverState(
    val loading: Boolean = true,
    val pinned: List<String> = emptyList(),
    val hot: List<String> = emptyList(),
    val hotMovies: List<MediaCard> = emptyList(),
)
