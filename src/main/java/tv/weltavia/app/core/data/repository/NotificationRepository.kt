package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.NotificationPage

interface NotificationRepository {
    /**
     * status is "all", "unread" or "read"; null leaves the filter to the server.
     */
    suspend fun list(page: Int = 1, pageSize: Int? = null, status: String? = null): NotificationPage

    /**
     * Marks the given ids read, or every notification when all is true. Returns how many changed.
     */
    suspend fun markRead(ids: List<String> = emptyList(), all: Boolean = false): Int
}
