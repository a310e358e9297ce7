/*
 * Implements comment operations by wrapping each argument into the matching CommentApi request and
 * passing the call through, unwrapping only the new id on post.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.core.model.CommentListRequest
import tv.weltavia.app.core.model.DoCommentRequest
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.Page
import tv.weltavia.app.core.network.api.CommentApi

class DefaultCommentRepository @Inject constructor(
    private val api: CommentApi,
) : CommentRepository {
    /**
     * The movie id travels in the request's id field.
     */
    override suspend fun list(movieId: Long, page: Int): Page<CommentItem> =
        api.list(CommentListRequest(id = movieId, page = page))
    override suspend fun post(request: DoCommentRequest): Long = api.doComment(request).id
    /**
     * Whatever api.delete returns is discarded, so callers get Unit.
     */
    override suspend fun delete(commentId: Long) {
        api.delete(IdRequest(commentId))
    }
}
