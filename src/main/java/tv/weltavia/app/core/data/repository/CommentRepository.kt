/*
 * Declares comment operations: paged listing for a movie, posting that returns the new comment's
 * id, and deleting by comment id.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.CommentItem
import tv.weltavia.app.core.model.DoCommentRequest
import tv.weltavia.app.core.model.Page

interface CommentRepository {
    suspend fun list(movieId: Long, page: Int = 1): Page<CommentItem>
    suspend fun post(request: DoCommentRequest): Long
    suspend fun delete(commentId: Long)
}
