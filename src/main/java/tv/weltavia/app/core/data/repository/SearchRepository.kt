/*
 * Declares suspend calls for hot searches, keyword suggestions and full searches, with the last
 * one taking a SearchRequest object.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.HotSearches
import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.SearchResult
import tv.weltavia.app.core.model.SuggestItem

/** Search, suggestions and hot searches. */
interface SearchRepository {
    suspend fun hot(): HotSearches
    suspend fun suggest(keyword: String): List<SuggestItem>

    suspend fun search(request: SearchRequest): SearchResult
}
