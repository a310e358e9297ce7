/*
 * Retrofit POST endpoints for collections: a paged list filtered by CollectionListRequest, the
 * current collection, and one collection by id.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.CollectionCard
import tv.weltavia.app.core.model.CollectionListRequest
import tv.weltavia.app.core.model.CollectionResponse
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.Page

interface CollectionApi {
    @POST("collection/list")
    suspend fun list(@Body body: CollectionListRequest): Page<CollectionCard>

    /**
     * Takes no body; detail returns the same CollectionResponse type for a given id.
     */
    @POST("collection/current")
    suspend fun current(): CollectionResponse

    @POST("collection/detail")
    suspend fun detail(@Body body: IdRequest): CollectionResponse
}
