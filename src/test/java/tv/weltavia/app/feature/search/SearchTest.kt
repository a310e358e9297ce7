package tv.weltavia.app.feature.search

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.model.HotSearches
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.PersonRef
import tv.weltavia.app.core.model.SearchRequest
import tv.weltavia.app.core.model.SearchResult
import tv.weltavia.app.core.model.SuggestItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.stub.StubServer

/**
 * The search jobs from the app's start against the stub: discover panel, suggestions, keyword results with filters,
 * refresh and tracking, person search from a title's cast, local history, and the request offered on an empty result.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SearchJobsTest {
    @Test
    fun discoverPanelThenSuggestionsOpenTheDetailWhoseCastOpensPersonSearch() {
        val app = openSearch()
        // pinned words and the hot words (the stub's search counts) from search/hot
        val panel = app.texts()
        assertTrue(panel.containsAll(listOf("推荐搜索", "雾城疑案", "星海远航", "热播视频", "雾城", "星海")))
        val suggests = calls("search/suggest")
        app.type("雾")
        app.type("雾城")
        app.waitText("搜索 雾城")
        app.until("the suggestion") { "雾城疑案" in app.texts() }
        // two quick edits, one call after the pause
        assertEquals(suggests + 1, calls("search/suggest"))
        app.click("雾城疑案")
        app.waitText("分享") // the detail page

        // the detail's synopsis lists the cast; an actor opens the search in person mode
        app.click("简介")
        app.waitText("顾明远")
        app.click("顾明远")
        app.waitText("顾明远的参演作品")
        app.waitText("共 1 部")
        // a keyword searches within the person's works and role: "远" also matches 星海远航, of another cast
        app.type("远")
        app.click("搜索")
        app.waitText("顾明远的参演作品 · 远")
        app.waitText("共 1 部") // 雾城疑案 alone
        app.click("执导作品")
        app.waitText("顾明远的执导作品 · 远")
        app.waitText("共 0 部")
        app.click("移除人物筛选") // the keyword over every title
        app.waitText("搜索：远")
        app.waitText("共 2 部")
        // without a keyword, leaving the person goes back to the discover panel
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.waitText("简介")
        app.click("简介")
        app.waitText("顾明远")
        app.click("顾明远")
        app.waitText("顾明远的参演作品")
        app.click("移除人物筛选")
        app.waitText("推荐搜索")
    }

    @Test
    fun hotTitlesStandInWhenThereAreNoHotWordsAndOpenTheDetail() {
        val counts = synchronized(stub.state) { LinkedHashMap(stub.state.searchCounts).also { stub.state.searchCounts.clear() } }
        try {
            val app = openSearch("热播视频")
            app.waitText("评分 6.9")
            assertTrue(app.hasText("推荐搜索")) // the page opens at its top once the words have come
            assertTrue("movie/hot" in stub.apiCalls)
            app.click("逆袭总裁")
            app.waitText("分享") // the detail page
        } finally {
            synchronized(stub.state) { stub.state.searchCounts.putAll(counts) }
        }
    }

    @Test
    fun keywordResultsFilterRefreshAndOpenTheDetailAndTheKeywordIsTracked() {
        val app = openSearch()
        app.type("星")
        app.click("搜索")
        app.waitText("搜索：星")
        app.waitText("共 1 部")
        assertTrue("星海远航" in app.texts())
        app.until("the keyword search tracked") { tracked("keywordSearch").any { it.contains("\"keyword\":\"星\"") } }

        app.click("2023")
        app.waitText("共 0 部")
        app.click("重置筛选")
        app.waitText("共 1 部")

        val searches = calls("search/movie")
        pullDown(app)
        app.until("the refresh") { calls("search/movie") > searches }
        app.waitText("共 1 部")

        app.click("星海远航")
        app.waitText("分享") // the detail page
    }

    @Test
    fun historyKeepsSubmittedWordsNewestFirstAndIsEditedInEditMode() {
        val app = openSearch()
        app.type("星")
        app.click("搜索")
        app.waitText("共 1 部")
        app.click("清空")
        app.waitText("搜索历史")
        app.click("雾城") // a hot word
        app.waitText("搜索：雾城")
        app.click("清空")
        app.waitText("搜索历史")
        assertEquals(listOf("编辑", "雾城", "星"), history(app))
        app.click("星") // searched again from the history: back in front
        app.waitText("搜索：星")
        app.click("清空")
        app.until("'星' in front") { history(app) == listOf("编辑", "星", "雾城") }

        app.click("编辑")
        app.click("删除 星")
        app.until("'星' removed") { history(app) == listOf("完成", "清空", "雾城", "删除 雾城") }
        app.click("清空")
        app.until("history cleared") { !app.hasText("搜索历史") }
    }

    @Test
    fun anEmptyResultOffersARequest() {
        val app = openSearch()
        app.type("没有这部片")
        app.click("搜索")
        app.waitText("没有找到与「没有这部片」相关的影片")
        app.click("求片")
        app.waitText("想看的片名")
    }

    private fun openSearch(panel: String = "推荐搜索"): AppDriver {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        app.click("雾城疑案") // the home search capsule shows the site's hot word
        app.waitText(panel)
        return app
    }

    private fun calls(path: String) = stub.apiCalls.count { it == path }

    private fun tracked(event: String) =
        stub.trackerBatches.flatMap { it["events"].toString().split("},{") }.filter { it.contains("\"event\":\"$event\"") }

    /** The texts of the history section of the discover panel. */
    private fun history(app: AppDriver): List<String> = app.texts().let { t ->
        t.subList(t.indexOf("搜索历史") + 1, t.indexOf("热播视频"))
    }

    /** A finger pulling the results down (pull-to-refresh). */
    private fun pullDown(app: AppDriver) {
        val view = app.activity.window.decorView
        val t0 = SystemClock.uptimeMillis()
        fun send(action: Int, y: Float, dt: Long) =
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + dt, action, view.width / 2f, y, 0))
        send(MotionEvent.ACTION_DOWN, 150f, 0)
        for (i in 1..10) {
            send(MotionEvent.ACTION_MOVE, 150f + 30f * i, 16L * i)
            app.idle(16)
        }
        send(MotionEvent.ACTION_UP, 450f, 200)
        app.idle()
    }

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort })

        @BeforeClass @JvmStatic
        fun startStub() {
            AppDriver.serve(stub)
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** The rules the search jobs rest on: the suggestion debounce, the history's order and limit, the requests a query builds. */
@RunWith(RobolectricTestRunner::class)
class SearchRulesTest {
    private val suggested = mutableListOf<String>()
    private var suggestFails = false
    private val requests = mutableListOf<SearchRequest>()
    private val tracked = mutableListOf<Pair<String, Map<String, Any?>>>()

    private val search = object : SearchRepository {
        override suspend fun hot() = HotSearches()
        override suspend fun suggest(keyword: String): List<SuggestItem> {
            suggested += keyword
            if (suggestFails) throw IllegalStateException("down")
            return listOf(SuggestItem(1, "$keyword 1"))
        }
        override suspend fun search(request: SearchRequest): SearchResult {
            requests += request
            return SearchResult(listOf(MediaCard(request.page!!.toLong(), "t")), PersonRef(7, "安娜"), total = 30, hasMore = true)
        }
    }

    private val tracker = object : Tracker {
        override fun track(event: String, payload: Map<String, Any?>) { tracked += event to payload }
        override suspend fun flush() = Unit
    }

    private val site = SiteConfig("rules", "key", listOf("http://127.0.0.1"), "app", "test", "1.0", 1)
    private val history = SearchHistoryStore(RuntimeEnvironment.getApplication(), site)

    private fun model() = SearchViewModel(search, answering(emptyList<MediaCard>()), answering(emptyList<Any>()), history, tracker)
        .also { idle(0) }

    @Test
    fun suggestionsWaitForAPauseInTypingAndSkipTheSubmittedKeyword() {
        val vm = model()
        vm.onInput("a"); idle(100)
        vm.onInput("ab"); idle(100)
        vm.onInput("abc"); idle(200)
        assertEquals(emptyList<String>(), suggested)
        idle(60)
        assertEquals(listOf("abc"), suggested)
        assertEquals(listOf(SuggestItem(1, "abc 1")), vm.suggestions.value)

        vm.onInput(" abc "); idle(300) // the same words: no new call
        assertEquals(listOf("abc"), suggested)

        suggestFails = true
        vm.onInput("abcd"); idle(300)
        assertEquals(emptyList<SuggestItem>(), vm.suggestions.value)
        suggestFails = false

        vm.submitKeyword("xyz"); idle(300) // its results show; nothing to suggest
        vm.onInput(""); idle(300)
        assertEquals(listOf("abc", "abcd"), suggested)
        assertEquals(emptyList<SuggestItem>(), vm.suggestions.value)
    }

    @Test
    fun historyKeepsTwentyWordsNewestFirstWithoutRepeats() = runBlocking {
        (1..25).forEach { history.add("k$it") }
        history.add(" k10 ")
        history.add("  ")
        val words = history.history.first()
        assertEquals(20, words.size)
        assertEquals(listOf("k10", "k25", "k24"), words.take(3))
        assertEquals("k6", words.last())
        assertEquals(1, words.count { it == "k10" })

        history.remove("k25")
        assertEquals(listOf("k10", "k24"), history.history.first().take(2))
        history.clear()
        assertEquals(emptyList<String>(), history.history.first())
    }

    @Test
    fun personAndKeywordQueriesBuildTheirRequests() {
        val vm = model()
        vm.init(keyword = "  war ", personId = 7, personName = "Anna", personRole = "writer"); idle(0)
        vm.init(keyword = "other", personId = null, personName = null, personRole = null); idle(0) // once only
        assertEquals(1, requests.size)
        assertRequest(requests.last(), keywords = "war", personId = 7, personRole = null, page = 1)
        assertEquals(24, requests.last().pageSize)
        assertEquals("app_data_list", requests.last().adCode)
        assertEquals("安娜", vm.personName.value) // the name the server gives for the person

        vm.selectRole("director"); idle(0)
        vm.selectRole("director"); idle(0)
        assertEquals(2, requests.size)
        assertRequest(requests.last(), keywords = "war", personId = 7, personRole = "director", page = 1)

        vm.select("year", "2019"); idle(0)
        vm.paging.loadMore(); idle(0)
        assertRequest(requests.last(), keywords = "war", personId = 7, personRole = "director", page = 2)
        assertEquals(2019, requests.last().issueYear)

        vm.clearPerson(); idle(0)
        assertRequest(requests.last(), keywords = "war", personId = null, personRole = null, page = 1)
        assertNull(requests.last().issueYear)
        assertEquals(SearchQuery("war"), vm.query.value)

        vm.onInput("warm") // an edit leaves the keyword's results
        assertEquals(SearchQuery(), vm.query.value)
        vm.submitKeyword("  "); idle(0)
        assertEquals(5, requests.size)
        // one keyword search event per keyword, not per page or filter
        assertEquals(listOf("war"), tracked.filter { it.first == "keywordSearch" }.map { it.second["keyword"] })
    }

    private fun assertRequest(r: SearchRequest, keywords: String?, personId: Long?, personRole: String?, page: Int) {
        assertEquals(keywords, r.keywords)
        assertEquals(personId, r.personId)
        assertEquals(personRole, r.personRole)
        assertEquals(page, r.page)
    }

    /** Runs the main looper for [ms] of its clock (the view model's coroutines and delays run there). */
    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A repository whose every call answers [value]. */
    private inline fun <reified T> answering(value: Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> value } as T
}
