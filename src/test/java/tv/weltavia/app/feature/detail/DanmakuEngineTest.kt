package tv.weltavia.app.feature.detail

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import tv.weltavia.app.core.model.DanmakuItem
import tv.weltavia.app.feature.detail.player.DanmakuEngine

/** Danmaku timing: an item comes at its second while playing, scrolls across in 8 s, a top one stands 4 s, a seek back replays. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DanmakuEngineTest {
    private val measurer = TextMeasurer(createFontFamilyResolver(RuntimeEnvironment.getApplication()), Density(1f), LayoutDirection.Ltr)

    private fun DanmakuEngine.at(posMs: Long, dtMs: Long = 100, playing: Boolean = true): List<Long> {
        step(dtMs, playing, posMs, 1000f, 500f, measurer, TextStyle(fontSize = 16.sp))
        return active.map { it.item.id }
    }

    @Test
    fun itemsComeOnTheirSecondAndLeaveOnTime() {
        val engine = DanmakuEngine()
        engine.setItems(listOf(DanmakuItem(1, "滚动", 1.0), DanmakuItem(2, "置顶", 2.5, mode = 1)), emptyList())
        assertEquals(emptyList<Long>(), engine.at(900))
        assertEquals(listOf(1L), engine.at(1000))
        // paused: nothing moves and nothing comes
        val x = engine.active[0].x
        assertEquals(listOf(1L), engine.at(2500, 1000, playing = false))
        assertEquals(x, engine.active[0].x)
        val scroller = engine.active[0]
        assertEquals(scroller.item, engine.hitTest(Offset(scroller.x + 2, scroller.y + 2)))
        var t = 2500L
        val seen = generateSequence { engine.at(t).also { t += 100 } }.take(80).toList()
        // the top item stands 4 s of playing; the scroller crosses 1000 px and its own width in 8 s
        assertEquals(listOf(1L, 2L), seen[(6400 - 2500) / 100])
        assertEquals(listOf(1L), seen[(6500 - 2500) / 100])
        assertEquals(listOf(1L), seen[(10200 - 2500) / 100])
        assertEquals(emptyList<Long>(), seen[(10400 - 2500) / 100])
        // a seek back plays the items from there again
        assertEquals(listOf(1L), engine.at(1000))
    }
}
