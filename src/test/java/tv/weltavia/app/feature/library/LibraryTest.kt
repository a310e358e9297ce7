/*
 * Drives the library tab and a floor's block list end to end through AppDriver against a
 * StubServer whose data file gains 30 extra films, then checks the catalogue logic behind them
 * without the UI. The top-level helpers searchPage, keys and fake are shared by the rule and model
 * tests. searchPage builds search answers from ids. fake turns an interface into a proxy whose
 * suspend members answer through a lambda. CatalogRulesTest feeds CatalogPaging deferred or queued
 * answers so each step of its state can be checked, and tests buildSearchRequest and
 * FilterDictionary as plain functions. CatalogModelsTest runs the view models on fakes that record
 * every SearchRequest.
 */
package tv.weltavia.app.feature.library

import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.ServerSocket
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.catalog.CatalogConfig
import tv.weltavia.app.core.catalog.CatalogPaging
import tv.weltavia.app.core.catalog.CatalogViewModel
import tv.weltavia.app.core.catalog.FilterDictionary
import tv.weltavia.app.core.catalog.FilterSelection
import tv.weltavia.app.core.catalog.PagingState
import tv.weltavia.app.core.catalog.YEAR_EARLIER
import tv.weltavia.app.core.catalog.buildSearchRequest
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.repository.TaxonomyRepository
import tv.weltavia.app.core.model.AdItem
import tv.weltavia.app.core.model.AreaItem
import tv.weltavia.app.core.model.BlockDetailResponse
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.NavBlockResponse
import tv.weltavia.app.core.model.OrderTab
import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.SearchResult
import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.SiteMenu
import tv.weltavia.app.core.model.TagItem
import tv.weltavia.app.core.model.YearItem
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.stub.StubServer
import tv.weltavia.stub.Title

/** The library tab and a block's full list against the stub (its catalogue grown to two library pages). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LibraryTest {
    /**
     * Launches the app and closes its startup layers but waits for no text, so each test waits for
     * its own landing screen.
     */
    private fun start(): AppDriver = AppDriver.launch().apply {
        closeStartupLayers()
    }

    /**
     * Drags upward from 80% of the screen height by the fraction f of the height, so the default
     * 0.6 ends at 20% and scrolls the content down.
     */
    private fun scrollDown(app: AppDriver, f: Float = 0.6f) = app.activity.window.decorView.let {
        app.swipe(it.width / 2f, it.height * 0.8f, it.width / 2f, it.height * (0.8f - f))
    }

    /**
     * A drag from 30% down to 95% of the height starts near the top and pulls the page down, which
     * is the pull-to-refresh gesture.
     */
    private fun pullDown(app: AppDriver) = app.activity.window.decorView.let {
        app.swipe(it.width / 2f, it.height * 0.3f, it.width / 2f, it.height * 0.95f)
    }

    /** Scrolls down until [text] shows. */
    private fun scrollTo(app: AppDriver, text: String) {
        // Capped at 30 swipes, each followed by idle(300), so a text that never appears cannot
        // loop forever. If the text is still missing, the final waitText fails with its timeout.
        repeat(30) {
            if (app.hasText(text)) return
            scrollDown(app)
            app.idle(300)
        }
        app.waitText(text, seconds = 5)
    }

    /**
     * Sends a system back press through the activity's dispatcher, then idles the app so the
     * previous screen is shown before the next check.
     */
    private fun back(app: AppDriver) {
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.idle()
    }

    /**
     * "共 38 部" is the whole catalogue with the 30 extra films. Title 300 is written straight into
     * the stub's state, so only a refreshed request can count it. It is removed in finally so
     * later steps and tests see 38 again.
     */
    @Test
    fun libraryFiltersResetPagingAndPullToRefresh() {
        val app = start()
        app.click("片库")
        app.waitText("共 38 部")
        // a title added meanwhile counts after pulling the page down
        stub.state.titles[300L] = Title(Json.parseToJsonElement("""{"id": 300, "title": "新上架影片", "category": 1}""").jsonObject, System.currentTimeMillis(), emptyList())
        try {
            pullDown(app)
            app.waitText("共 39 部")
        } finally {
            stub.state.titles.remove(300L)
        }
        // the channel dimension (site menus) first; a channel narrows results and the tag choices
        app.click("剧集")
        app.waitText("共 2 部")
        assertTrue(app.hasText("悬疑剧"))
        assertFalse(app.texts().contains("科幻片"))
        // Within the 剧集 channel the area chip narrows the results from 2 to 1, and 春日来信 is the
        // remaining title further down the list.
        app.click("中国台湾")
        app.waitText("共 1 部")
        scrollTo(app, "春日来信")
        // Resetting clears both the channel and the area, so the count returns to the full 38.
        app.click("重置筛选")
        app.waitText("共 38 部")
        // page 2 comes when the end is near; then the end line
        val searches = stub.apiCalls.count { it == "search/movie" }
        scrollTo(app, "— 没有更多了 —")
        assertTrue(app.hasText("馆藏影片30"))
        assertEquals(1, stub.apiCalls.count { it == "search/movie" } - searches)
    }

    @Test
    fun blockListFromAFloorsMore_orderTabsAndFilters_cardOpensDetail() {
        val app = start()
        // Waits for the home page first, because start() does not wait for any text.
        app.waitText("焦点推荐")
        // the first floor's "更多"
        app.click("更多")
        // 评分 is one of the block list's order tabs. "共 3 部" is the block's result count, shown
        // once the first page has loaded.
        app.waitText("评分")
        app.waitText("共 3 部")
        val byNew = app.texts()
        assertTrue(byNew.indexOf("星海远航") < byNew.indexOf("雾城疑案"))
        app.click("评分")
        // The check uses "in 0 until" on the index, so a missing 雾城疑案 (index -1) does not count as
        // being ahead of 星海远航.
        app.until("score order") { app.texts().let { it.indexOf("雾城疑案") in 0 until it.indexOf("星海远航") } }
        // The language chip narrows the three results to one, and 星海远航 drops out.
        app.click("日语")
        app.waitText("共 1 部")
        assertFalse(app.hasText("星海远航"))
        // the list's ad card opens its link (/login); a title card opens the detail
        app.click("会员限时特惠")
        app.waitText("登录 / 注册")
        // Going back from the login screen returns to the block list, where the title card is
        // clicked next.
        back(app)
        app.click("龙脉少年")
        app.waitText("动漫 · 2022 · 热血动漫 · 全36话")
    }

    @Test
    fun searchIcon_appendFailureOffersRetry() {
        val app = start()
        app.click("片库")
        app.waitText("共 38 部")
        // The search icon on the library page opens the search screen. Going back must land on the
        // same 38-title list.
        app.click("搜索")
        app.waitText("推荐搜索")
        back(app)
        app.waitText("共 38 部")
        // page 1 shown, the backend goes away: the next page fails and offers a retry
        stub.stop()
        try {
            scrollTo(app, "加载失败，点击重试")
        } finally {
            stub.start()
        }
        // The retry loads the second page, so the end line can then be reached.
        app.click("加载失败，点击重试")
        scrollTo(app, "— 没有更多了 —")
    }

    companion object {
        /**
         * lateinit because the stub is built in startStub from a generated data file, not when the
         * class loads.
         */
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun startStub() {
            // 30 more films, older than the stub's own, so the library (24 a page) has two pages
            val data = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
            // Makes films with ids 201..230, episode ids 2001..2030 and days_ago 1001..1030. With
            // the stub's own titles they make 38, which at 24 a page means two library pages.
            val extra = (1..30).map { i ->
                Json.parseToJsonElement(
                    """{"id": ${200 + i}, "title": "馆藏影片$i", "category": 1, "tags": [2], "area": "美国", "language": "英语",
                       "year": 2010, "days_ago": ${1000 + i}, "score": 6.0, "episodes": [{"id": ${2000 + i}, "name": "正片", "duration": 5400}]}""",
                )
            }
            // The temp file holds the stub's data with the extra titles appended to its titles
            // array, and it is deleted when the JVM exits.
            val file = File.createTempFile("library-stub", ".json").apply { deleteOnExit() }
            file.writeText(JsonObject(data + ("titles" to JsonArray(data["titles"]!!.jsonArray + extra))).toString())
            // The port comes from a ServerSocket(0) that is closed straight away, so the stub gets
            // a port the OS reported as free.
            stub = StubServer(port = ServerSocket(0).use { it.localPort }, dataFile = file).start()
            AppDriver.pointAt(stub)
            AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** Builds a search page: cards [ids] (kind absent), then an ad and an unknown item when asked. */
internal fun searchPage(vararg ids: Long, more: Boolean = true, ad: Long? = null, unknown: Boolean = false): SearchResult =
    cbJson.decodeFromString(
        SearchResult.serializer(),
        (ids.map { """{"id": $it, "title": "t$it"}""" } + listOfNotNull(ad?.let { """{"kind": "ad", "id": $it, "title": "ad"}""" }) +
            listOfNotNull("""{"kind": "poll", "id": 99}""".takeIf { unknown }))
            .joinToString(",", """{"total": 50, "has_more": $more, "items": [""", "]}"),
    )

/**
 * Turns each item into a string key: "a" plus the id for an AdItem, the bare id for a MediaCard.
 * Lists can then be compared as plain strings. Any other item type throws ClassCastException.
 */
internal fun SearchResult.keys() = items.map { if (it is AdItem) "a${it.id}" else "${(it as MediaCard).id}" }

/** An interface whose suspend members answer through [answer] (member name, arguments without the continuation). */
internal inline fun <reified T> fake(crossinline answer: (String, List<Any?>) -> Any?): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
        answer(m.name, args.orEmpty().filter { it !is Continuation<*> })
    } as T

/** Paging, the search request built from scope + selection, and the filter dictionary. */
class CatalogRulesTest {
    /**
     * Wraps the paging state's items in a SearchResult so the same keys() helper applies.
     */
    private fun PagingState.keys() = SearchResult(items).keys()

    @Test
    fun pagingAppendsDedupesStopsAtAnEmptyPageAndDropsWhatARefreshSupersedes() {
        // Each loader call parks on a new CompletableDeferred queued in pending, so the test
        // decides when and how every page answers. asked records each page number requested, in
        // order.
        val pending = ArrayDeque<CompletableDeferred<SearchResult>>()
        val asked = mutableListOf<Int>()
        // Dispatchers.Unconfined runs each launched load at once on the test thread up to its
        // first suspension. The state can therefore be checked right after each complete without
        // waiting.
        val paging = CatalogPaging(CoroutineScope(Dispatchers.Unconfined)) { p ->
            asked += p
            CompletableDeferred<SearchResult>().also { pending += it }.await()
        }
        paging.loadMore() // nothing before page 1
        paging.refresh()
        assertTrue(paging.state.value.initialLoading)
        // Page 1 answers cards 1, 2 and 3 plus ad 1. That ad and card 3 come back on page 2.
        pending.removeFirst().complete(searchPage(1, 2, 3, ad = 1))
        paging.loadMore()
        // While page 2 is still pending, a second loadMore must not ask again. After the refresh
        // and one append, asked is exactly [1, 2].
        paging.loadMore() // one append at a time
        assertEquals(listOf(1, 2), asked)
        // a card and an ad already shown are dropped, unknown kinds too
        pending.removeFirst().complete(searchPage(3, 4, ad = 1, unknown = true))
        assertEquals(listOf("1", "2", "3", "a1", "4"), paging.state.value.keys())
        assertEquals(2, paging.state.value.page)
        // a refresh while an append is out: page 1 again, the append's answer never lands
        paging.loadMore()
        val superseded = pending.removeFirst()
        paging.refresh()
        superseded.complete(searchPage(8))
        pending.removeFirst().complete(searchPage(5))
        assertEquals(listOf("5"), paging.state.value.keys())
        assertEquals(listOf(1, 2, 3, 1), asked)
        // a pull that fails while an append is out keeps the list, and the next append still goes
        paging.loadMore()
        paging.refresh(pullToRefresh = true)
        pending.removeFirst() // the append the pull cancelled
        pending.removeFirst().completeExceptionally(IOException())
        assertEquals(listOf("5"), paging.state.value.keys())
        // an empty page ends the list even when the server says there is more
        paging.loadMore()
        pending.removeFirst().complete(searchPage(more = true))
        assertFalse(paging.state.value.hasMore)
        paging.loadMore()
        assertEquals(listOf(1, 2, 3, 1, 2, 1, 2), asked)
    }

    @Test
    fun pagingErrors_firstPageShowsIt_failedAppendWaitsForRetry_failedPullKeepsTheList() {
        // Each queued lambda either returns a page or throws; calls counts loader invocations,
        // whether or not they succeed.
        val answers = ArrayDeque<() -> SearchResult>()
        var calls = 0
        val paging = CatalogPaging(CoroutineScope(Dispatchers.Unconfined)) { calls++; answers.removeFirst()() }
        // A business ApiException's own message becomes the first-page error. A loadMore after
        // that failed first page makes no call, so calls stays at 1.
        answers += { throw ApiException("维护中", ApiException.Kind.Business) }
        paging.refresh()
        assertEquals("维护中", paging.state.value.error)
        paging.loadMore()
        assertEquals(1, calls)
        answers += { searchPage(1, 2) }
        paging.refresh()
        // Page 1 succeeded on call 2. Page 2 throws a non-API exception on call 3 and gets the
        // generic appendError text. Further loadMore calls are blocked until retryAppend, so calls
        // stays at 3.
        answers += { throw IllegalStateException() }
        paging.loadMore()
        assertEquals("加载失败，请稍后重试", paging.state.value.appendError)
        paging.loadMore() // blocked until retryAppend
        assertEquals(3, calls)
        answers += { searchPage(3) }
        // retryAppend clears appendError and appends card 3 to cards 1 and 2.
        paging.retryAppend()
        assertEquals(listOf("1", "2", "3"), paging.state.value.keys())
        assertNull(paging.state.value.appendError)
        answers += { throw IOException() }
        // A failed pull-to-refresh keeps cards 1, 2 and 3, sets no page error and ends the
        // refreshing flag.
        paging.refresh(pullToRefresh = true)
        assertEquals(listOf("1", "2", "3"), paging.state.value.keys())
        assertNull(paging.state.value.error)
        assertFalse(paging.state.value.refreshing)
    }

    @Test
    fun searchRequestTakesTheScopeThenTheSelection() {
        // The scope is a block's filter JSON. It has a default order, an empty area, an
        // issue_year_lt bound and a tag list.
        val scope = buildJsonObject {
            put("cat_id", 2); put("order", "click"); put("area", ""); put("issue_year_lt", 2000); put("tag_ids", JsonArray(listOf(JsonPrimitive(5))))
        }
        // The positional 2019 is the bound for the earlier-years chip, so YEAR_EARLIER gives
        // issueYearLt 2019 in place of the scope's 2000. The single selected tag gives tagId 4 and
        // drops the scope's tag_ids. The empty area is left out.
        val r = buildSearchRequest(scope, FilterSelection().with("tag", "4").with("year", YEAR_EARLIER), 2019, 3, 24, "app_data_list")
        assertEquals(SearchRequest(catId = 2, tagId = 4, issueYearLt = 2019, order = "click", page = 3, pageSize = 24, adCode = "app_data_list"), r)
        // scope defaults stay when nothing is selected; an empty value in the scope is dropped
        assertEquals(SearchRequest(catId = 2, tagIds = listOf(5), issueYearLt = 2000, order = "click", page = 1, pageSize = 22), buildSearchRequest(scope, pageSize = 22))
        // a year chip replaces the scope's bound; the order chip beats the order argument, which beats the scope
        val year = buildSearchRequest(scope, FilterSelection().with("year", "2019"), pageSize = 1, order = "new")
        assertEquals(listOf(2019, null, "new"), listOf(year.issueYear, year.issueYearLt, year.order))
        // An order chip in the selection beats the order argument.
        assertEquals("score", buildSearchRequest(scope, FilterSelection().with("order", "score"), pageSize = 1, order = "new").order)
    }

    @Test
    fun dictionaryListsFourYearsThenEarlierAndNarrowsTagsByChannel() {
        // The dictionary has six years (2019..2024), an empty area and three tags from different
        // channels.
        val tags = listOf(TagItem(1, "科幻片"), TagItem(4, "悬疑剧"), TagItem(7, "真人秀综艺"))
        val dict = FilterDictionary(tags = tags, areas = listOf(AreaItem(""), AreaItem("日本")), years = (2019..2024).map { YearItem(it) })
        // Only the four newest years are listed, newest first, and the oldest listed year (2021)
        // becomes the earlier bound. The empty area is dropped, and for "film" only tag 1 is
        // offered.
        assertEquals(listOf(2024, 2023, 2022, 2021), dict.listedYears)
        assertEquals(2021, dict.earlierBefore)
        val dims = dict.dims("film").associate { d -> d.key to d.options.map { it.value } }
        assertEquals(mapOf("tag" to listOf("1"), "area" to listOf("日本"), "year" to listOf("2024", "2023", "2022", "2021", "earlier"),
            "order" to listOf("click", "new", "score")), dims)
        // With no channel there is no order row, and all three tags are offered.
        assertEquals(listOf("tag", "area", "year"), dict.dims(null, null).map { it.key })
        assertEquals(3, dict.dims(null, null).first().options.size)
        // With exactly four years nothing is earlier than the listed ones, so earlierBefore is
        // null.
        assertNull(FilterDictionary(years = (2021..2024).map { YearItem(it) }).earlierBefore)
    }
}

/** The view models behind the library/channel pages and a block's list, on fake repositories. */
@RunWith(RobolectricTestRunner::class)
class CatalogModelsTest {
    /**
     * requests records every SearchRequest the fake search repository receives. Every search
     * answers with a page holding card 1.
     */
    private val requests = mutableListOf<SearchRequest>()
    private val search = fake<SearchRepository> { _, args -> requests += args[0] as SearchRequest; searchPage(1) }
    /**
     * The taxonomy fake answers "tags" with two tags and every other member with an empty list.
     */
    private val taxonomy = fake<TaxonomyRepository> { name, _ ->
        when (name) { "tags" -> listOf(TagItem(1, "科幻片"), TagItem(4, "悬疑剧")); else -> emptyList<Any>() }
    }

    @Test
    fun aChannelSearchesInItsNavScope_changingChannelClearsTheTag() {
        val menus = listOf(SiteMenu("电影", "film", "film", "", ""), SiteMenu("剧集", "series", "series", "", ""))
        val site = fake<SiteConfigRepository> { _, _ -> MutableStateFlow(SiteInfo(menus = menus)) }
        // Any nav lookup answers a block whose filter has cat_id 1 for "film" and 2 for anything
        // else. Checking catId therefore shows which channel scope was used.
        val movies = fake<MovieRepository> { _, args -> NavBlockResponse(filter = buildJsonObject { put("cat_id", if (args[0] == "film") 1 else 2) }) }
        val library = CatalogViewModel(movies, search, taxonomy, site)
        library.bind(CatalogConfig(stickToAll = true))
        // Idling the main looper lets the bind's first load run. With no channel chosen, that
        // search carries no catId.
        ShadowLooper.idleMainLooper()
        assertEquals(null, requests.last().catId)
        assertEquals(listOf("channel", "tag"), library.dims.value.map { it.key }.take(2))
        // Choosing the film channel, then tag 1, yields catId 1 from the nav scope and tagId 1 at
        // the library's page size of 24.
        library.select("channel", "film")
        library.select("tag", "1")
        assertEquals(SearchRequest(catId = 1, tagId = 1, page = 1, pageSize = 24, adCode = "app_data_list"), requests.last())
        // the tag choices follow the channel; a new channel drops the tag
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("1"), library.dims.value.first { it.key == "tag" }.options.map { it.value })
        // Switching to series searches with catId 2 and drops the earlier tag.
        library.select("channel", "series")
        assertEquals(SearchRequest(catId = 2, page = 1, pageSize = 24, adCode = "app_data_list"), requests.last())
        val count = requests.size
        // Neither picking the same channel again nor binding the same config triggers a search, so
        // the request count stays put.
        library.select("channel", "series") // unchanged: no new search
        library.bind(CatalogConfig(stickToAll = true)) // same config: keeps the selection
        assertEquals(count, requests.size)
        // Clearing the selection searches again with no catId.
        library.clear()
        assertEquals(null, requests.last().catId)
    }

    @Test
    fun blockListKeepsAListedOrder_elseTheBlocksOwn_andSearchesAgainOnAnotherOrder() {
        val orders = listOf(OrderTab("new", "最新"), OrderTab("score", "评分"))
        // The fake block always has filter order "score" and cat_id 1, and lists "new" and "score"
        // as its tabs.
        val movies = fake<MovieRepository> { _, _ ->
            BlockDetailResponse(id = 4, name = "高分佳作", filter = buildJsonObject { put("order", "score"); put("cat_id", 1) }, orders = orders)
        }
        // "new" is one of the listed tabs, so it is kept. The block list searches at a page size
        // of 22 with the block's cat_id.
        val listed = BlockListViewModel(movies, search, taxonomy).apply { bind(4, "new") }
        ShadowLooper.idleMainLooper()
        assertEquals("new", listed.order.value)
        assertEquals(SearchRequest(catId = 1, order = "new", page = 1, pageSize = 22, adCode = "app_data_list"), requests.last())
        // an order the block does not list falls back to the block's filter order
        assertEquals("score", BlockListViewModel(movies, search, taxonomy).apply { bind(4, "click") }.order.value)
        // the secondary filters have no order row (the tabs are the order)
        assertEquals(listOf("tag"), listed.dims.value.map { it.key })
        // Choosing another order tab searches again with that order.
        listed.selectOrder("score")
        assertEquals("score", requests.last().order)
        val count = requests.size
        // Selecting the same order again and rebinding the same block add no request.
        listed.selectOrder("score")
        listed.bind(4, "new")
        assertEquals(count, requests.size)
    }
}
