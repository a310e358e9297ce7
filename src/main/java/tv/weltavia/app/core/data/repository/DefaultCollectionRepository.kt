package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.Collection
import tv.weltavia.app.core.model.CollectionCard
import tv.weltavia.app.core.model.CollectionListRequest
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.Page
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.api.CollectionApi

class DefaultCollectionRepository @Inject constructor(
    private val api: CollectionApi,
) : CollectionRepository {
    /**
     * Only the collection field of the response is kept; the other response fields are dropped. A
     * missing collection is reported as content not found (4002).
     */
    override suspend fun current(): Collection = api.current().collection ?: throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)
    /**
     * page and pageSize go into the request as given, including a null pageSize.
     */
    override suspend fun list(page: Int, pageSize: Int?): Page<CollectionCard> =
        api.list(CollectionListRequest(page = page, pageSize = pageSize))
    override suspend fun detail(id: Long): Collection =
        api.detail(IdRequest(id = id)).collection ?: throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)
}
