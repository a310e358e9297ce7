/*
 * Implements danmaku access by handing requests straight to DanmakuApi; the list comes back
 * unchanged, while send keeps only the id from its response.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.DanmakuDoRequest
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.DanmakuListRequest
import tv.weltavia.app.core.network.api.DanmakuApi

class DefaultDanmakuRepository @Inject constructor(
    private val api: DanmakuApi,
) : DanmakuRepository {
    override suspend fun list(request: DanmakuListRequest): List<DanmakuItem> = api.list(request)
    override suspend fun send(request: DanmakuDoRequest): Long = api.send(request).id
}
