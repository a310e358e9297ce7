/*
 * Retrofit POST endpoints for the browse filters (categories, areas, languages, years, tags and
 * episode kinds) and for tag subscriptions. Every filter list shares the same ItemsResponse shape.
 */
package tv.weltavia.app.core.network.api

import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.AreaItem
import tv.weltavia.app.core.model.CategoryItem
import tv.weltavia.app.core.model.EpisodeKindItem
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.ItemsResponse
import tv.weltavia.app.core.model.LanguageItem
import tv.weltavia.app.core.model.SubscribedState
import tv.weltavia.app.core.model.SubscriptionList
import tv.weltavia.app.core.model.TagItem
import tv.weltavia.app.core.model.YearItem

interface TaxonomyApi {
    /**
     * Both ItemsResponse and its type argument are nullable. A null body yields null from the
     * suspend adapter instead of an exception, and kotlinx.serialization can decode null wherever
     * ItemsResponse holds its type argument.
     */
    @POST("category/list")
    suspend fun categories(): ItemsResponse<CategoryItem?>?

    @POST("area/list")
    suspend fun areas(): ItemsResponse<AreaItem?>?

    @POST("language/list")
    suspend fun languages(): ItemsResponse<LanguageItem?>?

    @POST("year/list")
    suspend fun years(): ItemsResponse<YearItem?>?

    @POST("tag/list")
    suspend fun tags(): ItemsResponse<TagItem?>?

    @POST("episode-kind/list")
    suspend fun episodeKinds(): ItemsResponse<EpisodeKindItem?>?

    @POST("tag/subscriptions")
    suspend fun subscriptions(): SubscriptionList

    /**
     * Sends the tag id in an IdRequest and decodes the reply as SubscribedState; subscriptions
     * reads the list without a body.
     */
    @POST("tag/doSubscribe")
    suspend fun doSubscribe(@Body body: IdRequest): SubscribedState
}
