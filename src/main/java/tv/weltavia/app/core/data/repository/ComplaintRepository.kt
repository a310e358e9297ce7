/*
 * Declares the complaint ticket flow: submit a new ticket, page through the user's own tickets,
 * open one by id and append replies to it.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.ComplaintDetail
import tv.weltavia.app.core.model.ComplaintMinePage
import tv.weltavia.app.core.model.ComplaintReplyResponse
import tv.weltavia.app.core.model.ComplaintSubmitRequest
import tv.weltavia.app.core.model.ComplaintSubmitResponse

interface ComplaintRepository {
    /**
     * Returns the whole submit response, unlike comment posting, which yields only an id.
     */
    suspend fun submit(request: ComplaintSubmitRequest): ComplaintSubmitResponse

    /** 我的提交分页列表。 */
    suspend fun mine(page: Int = 1, pageSize: Int? = null): ComplaintMinePage

    /**
     * The same id identifies the ticket in reply.
     */
    suspend fun detail(id: Long): ComplaintDetail

    /** 用户在自己的工单里追加一条消息。 */
    suspend fun reply(id: Long, content: String): ComplaintReplyResponse
}
