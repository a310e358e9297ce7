/*
 * Retrofit POST endpoints for hot search terms, query suggestions and movie search.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.HotSearches
import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.SearchResult
import tv.weltavia.app.core.model.SuggestRequest
import tv.weltavia.app.core.model.SuggestResponse

interface SearchApi {
    @POST("search/hot")
    suspend fun hot(): HotSearches

    /**
     * suggest and movie each take their own request type; hot sends no body.
     */
    @POST("search/suggest")
    suspend fun suggest(@Body body: SuggestRequest): SuggestResponse

    @POST("search/movie")
    suspend fun movie(@Body body: SearchRequest): SearchResult
}
