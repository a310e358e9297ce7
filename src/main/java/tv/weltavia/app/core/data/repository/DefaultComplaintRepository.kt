/*
 * Implements the complaint repository as a thin pass-through to ComplaintApi: submit forwards its
 * request unchanged, while mine, detail and reply wrap their arguments into request models first.
 * No response is reshaped or cached.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.ComplaintDetail
import tv.weltavia.app.core.model.ComplaintMinePage
import tv.weltavia.app.core.model.ComplaintMineRequest
import tv.weltavia.app.core.model.ComplaintReplyRequest
import tv.weltavia.app.core.model.ComplaintReplyResponse
import tv.weltavia.app.core.model.ComplaintSubmitRequest
import tv.weltavia.app.core.model.ComplaintSubmitResponse
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.network.api.ComplaintApi

class DefaultComplaintRepository @Inject constructor(
    private val api: ComplaintApi,
) : ComplaintRepository {
    override suspend fun submit(request: ComplaintSubmitRequest): ComplaintSubmitResponse =
        api.submit(request)

    /**
     * A null pageSize is passed through unchanged in the request.
     */
    override suspend fun mine(page: Int, pageSize: Int?): ComplaintMinePage =
        api.mine(ComplaintMineRequest(page = page, pageSize = pageSize))

    override suspend fun detail(id: Long): ComplaintDetail =
        api.detail(IdRequest(id))

    /**
     * The ticket id and the message text go out together in one reply request.
     */
    override suspend fun reply(id: Long, content: String): ComplaintReplyResponse =
        api.reply(ComplaintReplyRequest(id = id, content = content))
}
