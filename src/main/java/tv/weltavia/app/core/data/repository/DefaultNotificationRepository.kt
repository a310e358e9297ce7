/*
 * Forwards notification listing and read-marking to NotificationApi and keeps no state of its own.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.NotificationListRequest
import tv.weltavia.app.core.model.NotificationReadRequest
import tv.weltavia.app.core.network.api.NotificationApi

class DefaultNotificationRepository @Inject constructor(
    private val api: NotificationApi,
) : NotificationRepository {
    override suspend fun list(page: Int, pageSize: Int?, status: String?) =
        api.list(NotificationListRequest(page, pageSize, status))

    /**
     * An empty ids list and a false all flag are sent as null rather than as an empty list or
     * false. For example, markRead(emptyList(), true) sends ids = null and all = true. Only the
     * count of the response is returned.
     */
    override suspend fun markRead(ids: List<String>, all: Boolean) =
        api.read(
            NotificationReadRequest(
                ids = ids.takeIf { it.isNotEmpty() },
                all = all.takeIf { it },
            ),
        ).count
}
