/*
 * Declares danmaku access as fetching entries and sending one, each driven by a single request
 * model rather than separate parameters.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.DanmakuDoRequest
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.core.model.DanmakuListRequest

/**
 * 弹幕仓库接口。`list()` 直接返回弹幕列表，`send()` 返回服务端新建弹幕的 `Long` id。
 */
interface DanmakuRepository {
    suspend fun list(request: DanmakuListRequest): List<DanmakuItem>
    suspend fun send(request: DanmakuDoRequest): Long
}
