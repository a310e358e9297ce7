/*
 * Declares reads for collections: the current one, a paged list of cards, and one looked up by id.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.Collection
import tv.weltavia.app.core.model.CollectionCard
import tv.weltavia.app.core.model.Page

interface CollectionRepository {
    suspend fun current(): Collection

    suspend fun list(page: Int = 1, pageSize: Int? = null): Page<CollectionCard>
    suspend fun detail(id: Long): Collection
}
