package tv.weltavia.app.core.network.api

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST
import tv.weltavia.app.core.model.BlockDetailResponse
import tv.weltavia.app.core.model.DetailRequest
import tv.weltavia.app.core.model.EpisodeItem
import tv.weltavia.app.core.model.EpisodesRequest
import tv.weltavia.app.core.model.EpisodesResponse
import tv.weltavia.app.core.model.FavoritedState
import tv.weltavia.app.core.model.FeedItem
import tv.weltavia.app.core.model.FeedRequest
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.HistoryRequest
import tv.weltavia.app.core.model.HotRailResponse
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.LikedState
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MediaStats
import tv.weltavia.app.core.model.MineStats
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.model.NavBlockRequest
import tv.weltavia.app.core.model.NavBlockResponse
import tv.weltavia.app.core.model.Page
import tv.weltavia.app.core.model.PageRequest
import tv.weltavia.app.core.model.PlayPreview
import tv.weltavia.app.core.model.PlayUrlRequest
import tv.weltavia.app.core.model.PlayUrlResponse
import tv.weltavia.app.core.model.PlayUrlsRequest
import tv.weltavia.app.core.model.PlayUrlsResponse
import tv.weltavia.app.core.model.ScoreDistributionResponse
import tv.weltavia.app.core.model.UserState
import tv.weltavia.app.core.model.WeeklyResponse

interface MovieApi {
    /**
     * hot, weekly, stats and mineStats declare no body, so Retrofit sends these POSTs with empty
     * content.
     */
    @POST("movie/hot")
    suspend fun hot(): HotRailResponse

    @POST("movie/navBlock")
    suspend fun navBlock(@Body body: NavBlockRequest): NavBlockResponse

    @POST("movie/weekly")
    suspend fun weekly(): WeeklyResponse

    @POST("movie/feed")
    suspend fun feed(@Body body: FeedRequest): Page<FeedItem>

    /**
     * The nullable return type makes Retrofit's suspend adapter return null when the body decodes
     * to null; a non-null type would throw instead. play and doHistory are declared the same way.
     */
    @POST("movie/detail")
    suspend fun detail(@Body body: DetailRequest): MovieDetail?

    @POST("movie/episodes")
    suspend fun episodes(@Body body: EpisodesRequest): EpisodesResponse

    /**
     * Differs from episodes: it takes a bare IdRequest and yields a List of EpisodeItem instead of
     * an EpisodesResponse.
     */
    @POST("movie/episode")
    suspend fun episode(@Body body: IdRequest): List<EpisodeItem>

    @POST("movie/stats")
    suspend fun stats(): MediaStats

    @POST("movie/blockDetail")
    suspend fun blockDetail(@Body body: IdRequest): BlockDetailResponse

    @POST("movie/play")
    suspend fun play(@Body body: IdRequest): PlayPreview?

    @POST("movie/play-url")
    suspend fun playUrl(@Body body: PlayUrlRequest): PlayUrlResponse

    @POST("movie/play-urls")
    suspend fun playUrls(@Body body: PlayUrlsRequest): PlayUrlsResponse

    @POST("movie/scoreDistribution")
    suspend fun scoreDistribution(@Body body: IdRequest): ScoreDistributionResponse

    /**
     * doLove and doFavorite send only an IdRequest and decode the reply into LikedState and
     * FavoritedState respectively.
     */
    @POST("movie/doLove")
    suspend fun doLove(@Body body: IdRequest): LikedState

    @POST("movie/doFavorite")
    suspend fun doFavorite(@Body body: IdRequest): FavoritedState

    @POST("movie/userState")
    suspend fun userState(@Body body: IdRequest): UserState

    /**
     * history, favorite and love all take the same PageRequest and return a Page. favorite and
     * love share MediaCard items, while history uses HistoryCard.
     */
    @POST("movie/history")
    suspend fun history(@Body body: PageRequest): Page<HistoryCard>

    /**
     * Typed JsonElement?, so any returned data stays raw and a null body yields null.
     */
    @POST("movie/doHistory")
    suspend fun doHistory(@Body body: HistoryRequest): JsonElement?

    @POST("movie/favorite")
    suspend fun favorite(@Body body: PageRequest): Page<MediaCard>

    @POST("movie/love")
    suspend fun love(@Body body: PageRequest): Page<MediaCard>

    @POST("movie/mineStats")
    suspend fun mineStats(): MineStats
}
