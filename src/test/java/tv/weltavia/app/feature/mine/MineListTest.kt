/*
 * Drives the mine lists end to end against a shared StubServer. The stub's demo user is seeded
 * with favourites or likes inside synchronized(stub.state). The tests cover paging, removal by
 * long press or left swipe with a confirm dialog, pull to refresh, and opening an item. The lists
 * are then checked both on screen and in the stub's sets, and paging through the count of
 * movie/favorite calls. The third test changes a favourite on the stub after the list has loaded
 * and checks which doFavorite calls follow. MineSteps supplies the shared gestures and navigation.
 */
package tv.weltavia.app.feature.mine

import java.net.ServerSocket
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.AppDriver
import tv.weltavia.stub.StubServer
import tv.weltavia.stub.Title
import tv.weltavia.stub.o

/** The mine lists (mine/{type}): paging, pull to refresh, removal by long press or swipe, opening an item. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineListTest {
    /**
     * Looked up on each use from the stub's users, so every reference sees the current state.
     */
    private val demo get() = stub.state.users.first { it.username == "demo" }

    private fun shows(app: AppDriver, title: String) = app.texts().contains(title)

    @Test
    fun favouritesListLoadsMoreRemovesRefreshesAndOpensAnItem() {
        stub.apiCalls.clear()
        // The stub's lists are changed while locked on its state, so the changes do not interleave
        // with a request the stub is serving.
        synchronized(stub.state) {
            // 42 followed titles, newest first: two pages of 20 samples, then 雾城疑案 and 星海远航 on the third
            demo.favorites.clear()
            // 101 and 102 plus 40 sample titles, ids 301..340, make the 42 favourites split into
            // pages of 20.
            demo.favorites += listOf(101L, 102L)
            (1..40).forEach { i ->
                val t = Title(o("id" to 300 + i, "title" to "追剧样片$i"), stub.state.now(), emptyList())
                stub.state.titles[t.id] = t
                demo.favorites += t.id
            }
        }
        val app = MineSteps.openMine()
        app.waitText("我的追剧")
        MineSteps.openRail(app, "我的追剧")
        app.waitText("追剧样片40")
        assertTrue(app.hasText("左滑或长按可移除"))
        // the list asks for the next page as soon as it shows (it starts out "near the end"), the third on scrolling down
        app.until("second page") { stub.apiCalls.count { it == "movie/favorite" } == 3 }
        MineSteps.scrollDownTo(app, "追剧样片40", "追剧样片1")
        MineSteps.scrollDownTo(app, "追剧样片1", "星海远航")
        MineSteps.scrollDownTo(app, "星海远航", "— 没有更多了 —")
        assertEquals(4, stub.apiCalls.count { it == "movie/favorite" }) // the mine page's rail, then three list pages

        MineSteps.scrollToEnd(app, "星海远航", up = true)
        // A long press on 追剧样片40 (id 340) asks for confirmation. Confirming removes it from both
        // the screen and the stub.
        MineSteps.longPress(app, "追剧样片40")
        app.waitText("确定把《追剧样片40》从「我的追剧」中移除吗？")
        app.click("确定取消")
        app.until("追剧样片40 removed") { !shows(app, "追剧样片40") }
        assertFalse(340L in demo.favorites)

        // A left drag over 80% of the width is the swipe removal, used here for 追剧样片39 (id 339).
        MineSteps.drag(app, "追剧样片39", fx = -0.8f, fy = 0f)
        app.waitText("确定把《追剧样片39》从「我的追剧」中移除吗？")
        app.click("确定取消")
        app.until("追剧样片39 removed") { !shows(app, "追剧样片39") }
        assertFalse(339L in demo.favorites)

        // followed elsewhere meanwhile: pulling the list down brings it in
        synchronized(stub.state) { demo.favorites += 103L }
        // A downward drag on the list is a pull to refresh, which brings in 103 (春日来信), followed
        // on the stub meanwhile.
        MineSteps.drag(app, "追剧样片38", fx = 0f, fy = 0.5f)
        app.waitText("春日来信")

        app.click("春日来信")
        app.waitText("简介")
        // The removal hint is absent, which shows the click opened the detail page and not another
        // list.
        assertFalse(app.hasText("左滑或长按可移除"))
    }

    @Test
    fun historyLikesAndContinueListsShowTheirItemsAndOnlyLikesCanBeRemoved() {
        // Only 102 is liked, so removing it empties the list down to its empty message.
        synchronized(stub.state) { demo.likes.clear(); demo.likes += 102L }
        val app = MineSteps.openMine()
        app.waitText("观看历史")
        MineSteps.openRail(app, "观看历史")
        app.waitText("看到 第2集 10:00")
        assertTrue(app.texts().containsAll(listOf("观看历史", "雾城疑案")))
        // The history list shows no removal hint, so its items cannot be removed.
        assertFalse(app.hasText("左滑或长按可移除"))
        app.click("返回")

        MineSteps.openRail(app, "我的点赞")
        app.waitText("左滑或长按可移除")
        MineSteps.longPress(app, "雾城疑案")
        app.waitText("确定把《雾城疑案》从「我的点赞」中移除吗？")
        app.click("确定取消")
        app.waitText("还没有点赞过")
        assertFalse(102L in demo.likes)
        app.click("返回")

        MineSteps.openRail(app, "继续观看")
        app.waitText("看到 第2集 10:00")
        assertTrue(app.texts().containsAll(listOf("继续观看", "雾城疑案")))
        app.click("雾城疑案")
        app.waitText("简介")
    }

    @Test
    fun removingATitleUnfollowedElsewhereTogglesTwiceAndLeavesItOff() {
        synchronized(stub.state) { demo.favorites.clear(); demo.favorites += listOf(101L, 102L) }
        val app = MineSteps.openMine()
        app.waitText("我的追剧")
        MineSteps.openRail(app, "我的追剧")
        app.waitText("星海远航")
        // unfollowed on another device after the list was loaded
        synchronized(stub.state) { demo.favorites -= 101L }
        stub.apiCalls.clear()
        MineSteps.longPress(app, "星海远航")
        app.click("确定取消")
        app.until("星海远航 removed") { !shows(app, "星海远航") }
        assertEquals(listOf("movie/doFavorite", "movie/doFavorite"), stub.apiCalls.filter { it.startsWith("movie/do") })
        assertFalse(101L in demo.favorites)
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
