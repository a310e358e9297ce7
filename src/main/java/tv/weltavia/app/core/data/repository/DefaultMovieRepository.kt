/*
 * Adapts each repository call to one MovieApi call. Plain arguments are packed into the matching
 * request object and the suspend call is awaited. The response is then passed through, cut down to
 * one field, or turned into a business ApiException when the expected payload is null. No state is
 * kept between calls, so the methods can be called in any order and from any coroutine.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.DetailRequest
import tv.weltavia.app.core.model.EpisodesRequest
import tv.weltavia.app.core.model.FeedRequest
import tv.weltavia.app.core.model.HistoryRequest
import tv.weltavia.app.core.model.IdRequest
import tv.weltavia.app.core.model.NavBlockRequest
import tv.weltavia.app.core.model.PageRequest
import tv.weltavia.app.core.model.PlayUrlRequest
import tv.weltavia.app.core.model.PlayUrlsRequest
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.api.MovieApi

/** MovieApi 的默认实现；只做“请求包一下 + 响应解包”。 */
class DefaultMovieRepository @Inject constructor(
    private val api: MovieApi,
) : MovieRepository {

    override suspend fun navBlock(navId: String) = api.navBlock(NavBlockRequest(navId))

    override suspend fun blockDetail(blockId: Long) = api.blockDetail(IdRequest(blockId))

    /**
     * A null detail (empty body) is reported as content not found (4002), like an unknown id.
     */
    override suspend fun detail(id: Long, episodeId: Long?) =
        api.detail(DetailRequest(id = id, lid = episodeId)) ?: throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)

    /**
     * Null paging arguments reach EpisodesRequest as null, because this repository applies no
     * defaults of its own.
     */
    override suspend fun episodes(
        id: Long,
        page: Int?,
        pageSize: Int?,
        fromEpisodeId: Long?,
    ) = api.episodes(EpisodesRequest(id, page, pageSize, fromEpisodeId))

    /**
     * Unlike episodes, this sends only the id as a bare IdRequest to the episode endpoint, with no
     * paging fields.
     */
    override suspend fun episodeList(id: Long) = api.episode(IdRequest(id))

    /**
     * The response wrapper is dropped and only its items are returned; weekly below does the same
     * with days.
     */
    override suspend fun hot() = api.hot().items
    override suspend fun feed(page: Int, limit: Int?) = api.feed(FeedRequest(page, limit))
    override suspend fun weekly() = api.weekly().days
    override suspend fun stats() = api.stats()
    /**
     * A response whose distribution is null raises the same content-not-found business error that
     * detail uses.
     */
    override suspend fun scoreDistribution(id: Long) =
        api.scoreDistribution(IdRequest(id)).distribution ?: throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)

    /**
     * A null play response is likewise turned into the content-not-found business error instead of
     * being returned.
     */
    override suspend fun playPreview(id: Long) = api.play(IdRequest(id)) ?: throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)
    override suspend fun playUrl(lid: Long) = api.playUrl(PlayUrlRequest(lid))
    override suspend fun playUrls(lids: List<Long>) =
        api.playUrls(PlayUrlsRequest(lids))

    override suspend fun userState(id: Long) = api.userState(IdRequest(id))
    override suspend fun toggleLove(id: Long) = api.doLove(IdRequest(id))
    override suspend fun toggleFavorite(id: Long) = api.doFavorite(IdRequest(id))
    /**
     * The block body makes this return Unit. Whatever doHistory returns is discarded, so only a
     * thrown error reaches the caller.
     */
    override suspend fun reportHistory(id: Long, episodeId: Long?, progressSeconds: Int?) {
        api.doHistory(HistoryRequest(id, episodeId, progressSeconds))
    }

    override suspend fun favorites(page: Int) = api.favorite(PageRequest(page))
    override suspend fun histories(page: Int) = api.history(PageRequest(page))
    override suspend fun loves(page: Int) = api.love(PageRequest(page))
    override suspend fun mineStats() = api.mineStats()
}
