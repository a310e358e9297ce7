/*
 * Keeps danmaku on screen in step with playback. setItems supplies the full item list and the
 * user's own items. step runs once per frame to detect seeks, spawn items whose time has been
 * reached, and move or expire the active ones. hitTest finds the topmost active item under a touch
 * point. Items are walked with a cursor in list order, so the list is expected to be sorted by
 * pos, and pos is scaled by 1000 to compare with millisecond positions. The active list keeps
 * spawn order, which both the MAX_ACTIVE cap and the hit-test order rely on.
 */
package tv.weltavia.app.feature.detail.player

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import tv.weltavia.app.core.model.DanmakuItem

/**
 * 弹幕运行时：按播放时间激活列表项、滚动/悬停车道分配、逐帧步进与命中测试。
 * 非线程安全。
 */
class DanmakuEngine {

    /** AREA_RATIO：弹幕区域占画布高度的比例。 */
    companion object {
        const val AREA_RATIO = 0.7f
        const val MAX_ACTIVE = 120
        const val MAX_CHARS = 60
        /**
         * Extra pixels added below each line to form a lane.
         */
        const val LANE_GAP = 6
        const val TOP_PADDING = 6f
        /**
         * A scrolling item's tail must be this far inside the right edge before its lane takes
         * another item.
         */
        const val TAIL_GAP = 24
        /**
         * Every scrolling item crosses in this time regardless of its length, so longer text moves
         * faster.
         */
        const val SCROLL_DURATION_MS = 8000f
        const val FIXED_DURATION_MS = 4000L
    }

    /**
     * One spawned item with its measured layout, lane and current position; ageMs only grows while
     * playing.
     */
    class Active(
        val item: DanmakuItem,
        val mine: Boolean,
        val layout: TextLayoutResult,
        val lane: Int,
        val mode: Int, // 0 滚动、1 悬停顶、2 悬停底
        var x: Float,
        var y: Float,
        var ageMs: Long,
        val speedPxPerMs: Float
    )

    private var items: List<DanmakuItem> = emptyList()
    private var mine: List<DanmakuItem> = emptyList()
    private var cursor = 0
    private var mineCursor = 0
    /**
     * -1 means no frame yet, which forces the first step to reposition.
     */
    private var lastPosMs = -1L

    val active = arrayListOf<Active>()

    /** 条目集合替换时，游标推进到当前位置之后，避免回放已播过的内容。 */
    fun setItems(all: List<DanmakuItem>, myItems: List<DanmakuItem>) {
        if (all !== items) {
            items = all
            // Skips items at or before the last shown position, so a replaced list does not replay
            // them; with lastPosMs at -1, every item with pos >= 0 is kept.
            cursor = all.indexOfFirst { it.pos * 1000 > lastPosMs }.let { if (it < 0) all.size else it }
        }
        if (myItems !== mine) {
            mine = myItems
            // Own items spawn all at once regardless of time, so this cursor only counts how many
            // were shown, clamped to the new list's size.
            mineCursor = mineCursor.coerceAtMost(myItems.size)
        }
    }

    fun clear() = active.clear()

    /**
     * 推进一帧。仅在播放中激活新弹幕并推进已有弹幕，暂停时保持原位。
     * 返回值表示是否仍有活动弹幕（需要下一帧）。
     */
    fun step(
        dtMs: Long,
        playing: Boolean,
        posMs: Long,
        width: Float,
        height: Float,
        measurer: TextMeasurer,
        style: TextStyle
    ): Boolean {
        if (width <= 0f || height <= 0f) return false
        // seek/重播：条目游标回拨、已激活弹幕清空。
        if (lastPosMs < 0 || posMs < lastPosMs - 500 || posMs > lastPosMs + 3000) {
            active.clear()
            // Uses >= rather than setItems' >, so an item exactly at posMs still spawns on this
            // frame.
            cursor = items.indexOfFirst { it.pos * 1000 >= posMs }.let { if (it < 0) items.size else it }
            lastPosMs = posMs
        }
        if (playing) {
            while (cursor < items.size && items[cursor].pos * 1000 <= posMs) {
                spawn(items[cursor], false, width, height, measurer, style)
                cursor++
            }
            while (mineCursor < mine.size) {
                spawn(mine[mineCursor], true, width, height, measurer, style)
                mineCursor++
            }
            // Only updated while playing, so seek detection after a pause compares against the
            // last played position.
            lastPosMs = posMs

            val iterator = active.iterator()
            while (iterator.hasNext()) {
                val a = iterator.next()
                a.ageMs += dtMs
                if (a.mode == 0) {
                    a.x -= a.speedPxPerMs * dtMs
                    // Removed once its right edge has passed the left side.
                    if (a.x + a.layout.size.width < 0f) iterator.remove()
                } else if (a.ageMs > FIXED_DURATION_MS) {
                    iterator.remove()
                }
            }
        }
        return active.isNotEmpty()
    }

    private fun spawn(
        item: DanmakuItem, mine: Boolean, width: Float, height: Float,
        measurer: TextMeasurer, style: TextStyle
    ) {
        // Alpha is forced opaque, and only the low 24 bits of item.color are used as RGB.
        val color = Color(0xFF000000 or (item.color.toLong() and 0xFFFFFF))
        val layout = measurer.measure(item.content.take(MAX_CHARS), style.copy(color = color))
        val laneHeight = layout.size.height + LANE_GAP
        // For example, height 1000 and a 40 px line give 700 / 46 = 15 lanes, and there is at
        // least one lane even for text taller than the area.
        val laneCount = ((height * AREA_RATIO) / laneHeight).toInt().coerceAtLeast(1)
        val mode = item.mode.takeIf { it in 0..2 } ?: 0

        // When no lane qualifies, the item is dropped rather than queued, and the cursor has
        // already moved past it.
        if (mode == 0) {
            // 滚动：取第一条右端已清出安全距离的车道
            val lane = (0 until laneCount).firstOrNull { l ->
                active.none { it.mode == 0 && it.lane == l &&
                        it.x + it.layout.size.width + TAIL_GAP > width }
            } ?: return
            // Width 1920 and text 200 give 2120 / 8000 = 0.265 px/ms.
            val speed = (width + layout.size.width) / SCROLL_DURATION_MS
            active += Active(item, mine, layout, lane, 0, width, TOP_PADDING + lane * laneHeight, 0L, speed)
        } else {
            // Fixed items use half the lanes, counted from the top for mode 1 and from the bottom
            // for mode 2; a lane is free only when no item of the same mode holds it, otherwise
            // the item is dropped.
            val fixedLanes = (laneCount / 2).coerceAtLeast(1)
            val lane = (0 until fixedLanes).firstOrNull { l -> active.none { it.mode == mode && it.lane == l } }
                ?: return
            val centerX = (width - layout.size.width) / 2
            val y = if (mode == 1) TOP_PADDING + lane * laneHeight
            else height - (lane + 1) * laneHeight - TOP_PADDING
            active += Active(item, mine, layout, lane, mode, centerX, y, 0L, 0f)
        }
        // Over the cap, the earliest spawned item is evicted.
        if (active.size > MAX_ACTIVE) active.removeAt(0)
    }

    /** 命中测试：由上到下（Canvas 中靠后的在上面），返回第一条命中弹幕；给 8px 触摸 slop。 */
    fun hitTest(point: Offset): DanmakuItem? {
        val slop = 8f
        for (i in active.indices.reversed()) {
            val a = active[i]
            if (point.x >= a.x - slop &&
                point.x <= a.x + a.layout.size.width + slop &&
                point.y >= a.y - slop &&
                point.y <= a.y + a.layout.size.height + slop
            ) return a.item
        }
        return null
    }
}
