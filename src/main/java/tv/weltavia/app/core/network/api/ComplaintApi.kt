/*
 * Retrofit POST endpoints for complaints: submit a new one, reply to one, fetch a single complaint
 * by id, and page through the user's own. Each endpoint has dedicated request and response types.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.ComplaintDetail
import tv.weltavia.app.core.model.ComplaintMinePage
import tv.weltavia.app.core.model.ComplaintMineRequest
import tv.weltavia.app.core.model.ComplaintReplyRequest
import tv.weltavia.app.core.model.ComplaintReplyResponse
import tv.weltavia.app.core.model.ComplaintSubmitRequest
import tv.weltavia.app.core.model.ComplaintSubmitResponse
import tv.weltavia.app.core.model.IdRequest

interface ComplaintApi {
    @POST("complaint/submit")
    suspend fun submit(@Body body: ComplaintSubmitRequest): ComplaintSubmitResponse

    @POST("complaint/reply")
    suspend fun reply(@Body body: ComplaintReplyRequest): ComplaintReplyResponse

    @POST("complaint/detail")
    suspend fun detail(@Body body: IdRequest): ComplaintDetail

    /**
     * Returns its own ComplaintMinePage rather than the generic Page used by list endpoints
     * elsewhere.
     */
    @POST("complaint/mine")
    suspend fun mine(@Body body: ComplaintMineRequest): ComplaintMinePage
}
