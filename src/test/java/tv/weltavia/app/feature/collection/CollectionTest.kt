/*
 * Robolectric tests of the collections tab and a collection's detail: CollectionTest runs the app
 * through AppDriver against a StubServer whose data file gains twenty generated collections, and
 * CollectionRulesTest drives CollectionsViewModel and CollectionDetailViewModel over an in-memory
 * CollectionRepository. The fake repository serves pages from a map of per-page lambdas, so a test
 * can make a page throw and later succeed, and it logs every list and detail request in asked. The
 * UI tests stop and restart the shared stub to cause load failures, always restarting it in
 * finally so later tests still have a backend.
 */
package tv.weltavia.app.feature.collection

import java.io.File
import java.io.IOException
import java.net.ServerSocket
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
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
import tv.weltavia.app.AppDriver
import tv.weltavia.app.core.data.repository.CollectionRepository
import tv.weltavia.app.core.model.Collection
import tv.weltavia.app.core.model.CollectionCard
import tv.weltavia.app.core.model.Page
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.stub.StubServer

/** The collections tab and a collection's detail against the stub (grown to two pages of collections). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CollectionTest {
    private fun collections(): AppDriver = AppDriver.launch().apply {
        closeStartupLayers()
        click("片单")
    }

    /**
     * Swipes down the middle of the window between fractions of its height; 0.8 to 0.2 moves the
     * list towards its end.
     */
    private fun swipe(app: AppDriver, from: Float, to: Float) = app.activity.window.decorView.let {
        app.swipe(it.width / 2f, it.height * from, it.width / 2f, it.height * to)
    }

    /** Scrolls down until [text] shows. */
    private fun scrollTo(app: AppDriver, text: String) {
        // Up to 30 swipes, checking before each; the last 5-second wait fails the test with the
        // usual message if the text never shows.
        repeat(30) {
            if (app.hasText(text)) return
            swipe(app, 0.8f, 0.2f)
            app.idle(300)
        }
        app.waitText(text, seconds = 5)
    }

    @Test
    fun featuredCollectionAndPagedList_searchIcon() {
        val app = collections()
        app.waitText("本期展映 · No.scifi-night")
        // the current collection is featured above the list
        assertTrue(app.hasText("科幻之夜"))
        val lists = stub.apiCalls.count { it == "collection/list" }
        scrollTo(app, "已加载全部片单")
        assertTrue(app.hasText("片单30"))
        // Scrolling to the end must cost exactly one more list request: page one comes with the
        // tab, the last page on scrolling.
        assertEquals(1, stub.apiCalls.count { it == "collection/list" } - lists)
        app.click("搜索")
        app.waitText("推荐搜索")
    }

    @Test
    fun failedLoadOffersRetry_failedAppendRetriesOnPullingUpAgain() {
        val app = AppDriver.launch()
        app.closeStartupLayers()
        // the backend goes away before the tab is opened
        stub.stop()
        try {
            app.click("片单")
            app.waitText("重试")
        } finally {
            stub.start()
        }
        app.click("重试")
        app.waitText("本期展映 · No.scifi-night")
        // page 1 shown, the backend goes away again: the next page fails
        stub.stop()
        try {
            scrollTo(app, "加载失败，继续上拉重试")
        } finally {
            stub.start()
        }
        // pulling up again: scroll back a little, then on to the end
        repeat(2) { swipe(app, 0.2f, 0.8f) }
        scrollTo(app, "已加载全部片单")
    }

    @Test
    fun collectionDetailShowsItsTitles_aCardOpensTheDetail() {
        val app = collections()
        scrollTo(app, "悬疑烧脑合集")
        app.click("悬疑烧脑合集")
        app.waitText("共 2 部")
        assertTrue(app.hasText("不到最后猜不到结局。"))
        app.click("春日来信")
        app.waitText("剧集 · 2023 · 爱情剧 · 全4集")
    }

    companion object {
        private lateinit var stub: StubServer

        @BeforeClass @JvmStatic
        fun startStub() {
            // 20 more collections, so the list (12 a page) has two pages
            val data = Json.parseToJsonElement(File("stubs/data.json").readText()).jsonObject
            val extra = (11..30).map { i ->
                Json.parseToJsonElement("""{"id": $i, "code": "c$i", "title": "片单$i", "intro": "第 $i 个片单", "items": [101, 104]}""")
            }
            val file = File.createTempFile("collection-stub", ".json").apply { deleteOnExit() }
            file.writeText(JsonObject(data + ("collections" to JsonArray(data["collections"]!!.jsonArray + extra))).toString())
            // The merged JSON goes to a temporary file deleted on exit, and a stub is started over
            // it on a free port.
            stub = StubServer(port = ServerSocket(0).use { it.localPort }, dataFile = file).start()
            AppDriver.pointAt(stub)
            AppDriver.diagnostics = { "stub calls: ${stub.apiCalls}" }
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}

/** The collections list and detail view models on a fake repository. */
@RunWith(RobolectricTestRunner::class)
class CollectionRulesTest {
    /**
     * Each page is a lambda, so a test can swap a failing page for a working one between calls.
     */
    private val pages = mutableMapOf<Int, () -> Page<CollectionCard>>()
    /**
     * Every list call logs page paired with pageSize and every detail call logs its id, in call
     * order.
     */
    private val asked = mutableListOf<Any?>()
    private var currentFails = false
    private val repo = object : CollectionRepository {
        override suspend fun current(): Collection = if (currentFails) throw IOException() else Collection(id = 1, title = "科幻之夜")
        override suspend fun list(page: Int, pageSize: Int?): Page<CollectionCard> = pages.getValue(page)().also { asked += page to pageSize }
        override suspend fun detail(id: Long): Collection {
            asked += id
            return when (id) {
                2L -> Collection(id = 2, title = "悬疑烧脑合集")
                // Id 404 throws a business ApiException with CODE_CONTENT_NOT_FOUND, and any other
                // id but 2 throws IOException.
                404L -> throw ApiException.business(null, ApiException.CODE_CONTENT_NOT_FOUND)
                else -> throw IOException()
            }
        }
    }

    private fun cards(vararg ids: Long) = ids.map { CollectionCard(id = it, title = "片单$it") }

    @Test
    fun listLeavesOutTheCurrent_appendDedupes_failedAppendWaitsForRetry_failedPullKeepsTheList() {
        pages[1] = { Page(cards(1, 2, 3), hasMore = true) }
        val model = CollectionsViewModel(repo)
        assertEquals(1L, model.state.value.current?.id)
        assertEquals(listOf(2L, 3L), model.state.value.items.map { it.id })
        // The current collection, id 1, is featured and left out of the list; the first request
        // asks for page 1 with 12 items.
        assertEquals(listOf<Any?>(1 to 12), asked)
        pages[2] = { throw IOException() }
        model.loadMore()
        assertTrue(model.state.value.appendError)
        model.loadMore() // blocked until retryAppend
        pages[2] = { Page(cards(3, 4, 1), hasMore = false) }
        model.retryAppend()
        // The retried page 2 returns 3, 4 and 1; 3 is already listed and 1 is the current, so only
        // 4 is added.
        assertEquals(listOf(2L, 3L, 4L), model.state.value.items.map { it.id })
        assertEquals(listOf<Any?>(1 to 12, 2 to 12), asked)
        model.loadMore() // at the end
        // With hasMore false, loadMore makes no request.
        assertEquals(2, asked.size)
        pages[1] = { throw IOException() }
        model.load(pull = true)
        assertEquals(listOf(2L, 3L, 4L), model.state.value.items.map { it.id })
        assertFalse(model.state.value.refreshing)
        // A failed pull refresh keeps the listed items, ends refreshing and shows no error page.
        assertNull(model.state.value.error)
        // nothing to show: the error page
        currentFails = true
        // With both current and page 1 failing, a new model has nothing to show and sets the
        // network error text.
        assertEquals("网络不太给力，请检查网络后重试", CollectionsViewModel(repo).state.value.error)
    }

    @Test
    fun detailShowsNotFoundFor4002_anErrorOtherwise_andReloadsTheSameIdOnlyWhenForced() {
        val model = CollectionDetailViewModel(repo)
        model.load(2)
        assertEquals("悬疑烧脑合集", model.state.value.collection?.title)
        model.load(404)
        assertTrue(model.state.value.notFound)
        model.load(5)
        assertEquals("网络不太给力，请检查网络后重试", model.state.value.error)
        model.load(5)
        model.load(5, force = true)
        // A second load of id 5 makes no request even after an error; only force asks again, so 5
        // appears twice.
        assertEquals(listOf<Any?>(2L, 404L, 5L, 5L), asked)
    }
}
