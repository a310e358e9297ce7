/*
 * Serializable feed paging parameters; page and limit default to null.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class FeedRequest(
    val page: Int? = null,
    val limit: Int? = null,
)
