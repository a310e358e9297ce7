/*
 * Wraps SearchApi, passing searches and hot terms straight through while guarding suggestions.
 */
package tv.weltavia.app.core.data.repository

import javax.inject.Inject

import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.SuggestItem
import tv.weltavia.app.core.model.SuggestRequest
import tv.weltavia.app.core.network.api.SearchApi

class DefaultSearchRepository @Inject constructor(
    private val api: SearchApi,
) : SearchRepository {
    override suspend fun search(request: SearchRequest) = api.movie(request)
    override suspend fun hot() = api.hot()
    /**
     * A blank keyword returns an empty list without making any request. Otherwise the keyword is
     * trimmed first, so "  ab " is sent as "ab".
     */
    override suspend fun suggest(keyword: String): List<SuggestItem> =
        if (keyword.isBlank()) emptyList() else api.suggest(SuggestRequest(keyword.trim())).items
}
