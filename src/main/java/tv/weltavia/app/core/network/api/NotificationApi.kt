/*
 * Retrofit POST endpoints to page through notifications and to mark them read.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.CountResponse
import tv.weltavia.app.core.model.NotificationListRequest
import tv.weltavia.app.core.model.NotificationPage
import tv.weltavia.app.core.model.NotificationReadRequest

interface NotificationApi {
    @POST("notification/list")
    suspend fun list(@Body body: NotificationListRequest): NotificationPage

    /**
     * The reply is decoded as a CountResponse.
     */
    @POST("notification/read")
    suspend fun read(@Body body: NotificationReadRequest): CountResponse
}
