/*
 * Immutable snapshot of the feedback list screen; loading starts true, so the first frame shows a
 * load in progress.
 */
package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.ComplaintMineItem

data class FeedbackMineUiState(
    val items: List<ComplaintMineItem> = emptyList(),
    val loading: Boolean = true,
    val loadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
    val loggedIn: Boolean = true,
)
