/*
 * Retrofit POST endpoints to fetch danmaku entries and to send a new one.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.CreatedId
import tv.weltavia.app.core.model.DanmakuDoRequest
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.DanmakuListRequest

interface DanmakuApi {
    /**
     * Returns a plain List, not the Page wrapper that paged endpoints elsewhere use.
     */
    @POST("danmaku/list")
    suspend fun list(@Body body: DanmakuListRequest): List<DanmakuItem>

    @POST("danmaku/do")
    suspend fun send(@Body body: DanmakuDoRequest): CreatedId
}
