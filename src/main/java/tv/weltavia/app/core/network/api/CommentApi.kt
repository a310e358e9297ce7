/*
 * Retrofit POST endpoints to page through comments, post one (result typed CreatedId), and delete
 * one by id.
 */
package tv.weltavia.app.core.network.api

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.core.model.CommentListRequest
import tv.weltavia.app.core.model.CreatedId
import tv.weltavia.app.core.model.DoCommentRequest
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.Page

interface CommentApi {
    @POST("comment/list")
    suspend fun list(@Body body: CommentListRequest): Page<CommentItem>

    @POST("comment/doComment")
    suspend fun doComment(@Body body: DoCommentRequest): CreatedId

    /**
     * Typed as a raw JsonElement, so the reply is passed on without binding to a model.
     */
    @POST("comment/delete")
    suspend fun delete(@Body body: IdRequest): JsonElement
}
