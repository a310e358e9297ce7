/*
 * Serves taxonomy lists (tags, areas, languages, years, categories, episode kinds) from
 * TaxonomyApi. Each list is kept in an in-memory map under a fixed string key, so later calls skip
 * the network unless force is true. Tag subscription calls go straight to the API and are never
 * cached.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tv.weltavia.app.core.model.AreaItem
import tv.weltavia.app.core.model.CategoryItem
import tv.weltavia.app.core.model.EpisodeKindItem
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.LanguageItem
import tv.weltavia.app.core.model.SubscribedTag
import tv.weltavia.app.core.model.TagItem
import tv.weltavia.app.core.model.YearItem
import tv.weltavia.app.core.network.api.TaxonomyApi

@Singleton
class DefaultTaxonomyRepository @Inject constructor(
    private val api: TaxonomyApi,
) : TaxonomyRepository {

    /**
     * Guards only the reads and writes of cache, while the load itself runs outside the lock.
     */
    private val mutex = Mutex()
    private val cache = mutableMapOf<String, List<Any>>()

    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> cached(key: String, force: Boolean, load: suspend () -> List<T>): List<T> {
        // A miss or force = true falls through to load. An empty list stored earlier still counts
        // as a hit and is returned without refetching.
        if (!force) mutex.withLock { cache[key] as? List<T> }?.let { return it }
        // If load throws, the exception reaches the caller and the cache entry stays as it was.
        val list = load()
        // Concurrent misses on one key may each run load, and whichever writes last stays in the
        // cache.
        mutex.withLock { cache[key] = list }
        return list
    }

    /**
     * A null response or null items becomes an empty list, and null entries are dropped before
     * caching.
     */
    override suspend fun tags(force: Boolean): List<TagItem> = cached("tag", force) { api.tags()?.items.orEmpty().filterNotNull() }
    override suspend fun areas(force: Boolean): List<AreaItem> = cached("area", force) { api.areas()?.items.orEmpty().filterNotNull() }
    override suspend fun languages(force: Boolean): List<LanguageItem> = cached("language", force) { api.languages()?.items.orEmpty().filterNotNull() }
    override suspend fun years(force: Boolean): List<YearItem> = cached("year", force) { api.years()?.items.orEmpty().filterNotNull() }
    override suspend fun categories(force: Boolean): List<CategoryItem> = cached("category", force) { api.categories()?.items.orEmpty().filterNotNull() }
    override suspend fun episodeKinds(force: Boolean): List<EpisodeKindItem> = cached("episodeKind", force) { api.episodeKinds()?.items.orEmpty().filterNotNull() }

    override suspend fun toggleTagSubscription(tagId: Long): Boolean =
        api.doSubscribe(IdRequest(tagId)).subscribed

    override suspend fun subscriptions(): List<SubscribedTag> = api.subscriptions().items
}
