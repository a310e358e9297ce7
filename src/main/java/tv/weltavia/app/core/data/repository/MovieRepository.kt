/*
 * Declares the contract for fetching home content, media detail and playback links, for reporting
 * watch progress, and for reading or toggling a user's likes and favorites. Every call suspends,
 * so callers must run it from a coroutine.
 */
package tv.weltavia.app.core.data.repository

import tv.weltavia.app.core.model.BlockDetailResponse
import tv.weltavia.app.core.model.EpisodeItem
import tv.weltavia.app.core.model.EpisodesResponse
import tv.weltavia.app.core.model.FavoritedState
import tv.weltavia.app.core.model.FeedItem
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.LikedState
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MediaStats
import tv.weltavia.app.core.model.MineStats
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.model.NavBlockResponse
import tv.weltavia.app.core.model.Page
import tv.weltavia.app.core.model.PlayPreview
import tv.weltavia.app.core.model.PlayUrlResponse
import tv.weltavia.app.core.model.PlayUrlsResponse
import tv.weltavia.app.core.model.ScoreDistribution
import tv.weltavia.app.core.model.UserState
import tv.weltavia.app.core.model.WeeklyDay

/** Home feed, detail, playback details, user interactions. */
interface MovieRepository {
    /**
     * page defaults to 1, and a null limit passes no page size.
     */
    suspend fun feed(page: Int = 1, limit: Int? = null): Page<FeedItem>
    suspend fun navBlock(navId: String = ""): NavBlockResponse
    suspend fun blockDetail(blockId: Long): BlockDetailResponse
    suspend fun hot(): List<MediaCard>
    suspend fun weekly(): List<WeeklyDay>
    suspend fun stats(): MediaStats

    suspend fun detail(id: Long, episodeId: Long? = null): MovieDetail
    /**
     * Every paging argument is nullable, so callers pass only the ones they need.
     */
    suspend fun episodes(id: Long, page: Int? = null, pageSize: Int? = null, fromEpisodeId: Long? = null): EpisodesResponse
    suspend fun episodeList(id: Long): List<EpisodeItem>
    suspend fun scoreDistribution(id: Long): ScoreDistribution
    suspend fun playPreview(id: Long): PlayPreview
    suspend fun playUrl(lid: Long): PlayUrlResponse
    /**
     * Takes a list of lids and returns one PlayUrlsResponse for the whole batch.
     */
    suspend fun playUrls(lids: List<Long>): PlayUrlsResponse
    /**
     * episodeId and progressSeconds are nullable, so a report may leave out the episode or the
     * position.
     */
    suspend fun reportHistory(id: Long, episodeId: Long?, progressSeconds: Int?)

    /**
     * loves, favorites and histories each start from page 1 by default.
     */
    suspend fun loves(page: Int = 1): Page<MediaCard>
    suspend fun favorites(page: Int = 1): Page<MediaCard>
    suspend fun histories(page: Int = 1): Page<HistoryCard>
    suspend fun userState(id: Long): UserState
    /**
     * Returns a LikedState after the toggle, so callers can update from the result without a
     * separate userState call.
     */
    suspend fun toggleLove(id: Long): LikedState
    suspend fun toggleFavorite(id: Long): FavoritedState
    suspend fun mineStats(): MineStats
}
