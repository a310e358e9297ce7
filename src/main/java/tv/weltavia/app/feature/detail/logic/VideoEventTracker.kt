/*
 * Turns player callbacks into videoEvent reports through the single track callback, each carrying
 * the bound VideoSpec and the last position and duration passed to onTick. bind must run first,
 * because report does nothing without a spec, and bind resets the per-episode flags and counters.
 * onPlay opens a play interval. onPause, onEnded, onError and onBackground close it through
 * settle, and onTick closes and reopens it on each heartbeat, so watchMs only grows by clamped
 * segments. Play, complete and error are each reported at most once per bind, and so is each
 * progress milestone.
 */
package tv.weltavia.app.feature.detail.logic

/**
 * 视频行为跟踪状态机：
 *  - video_play：首次播放（整集仅一次）
 *  - video_pause：暂停（仅曾播放过时上报）
 *  - video_heartbeat：每累计一个心跳间隔、切后台
 *  - video_complete：播放完毕（整集仅一次）
 *  - video_error：播放失败
 *  - play_progress_25/50/75/100：进度到达阈值（每段一次）
 * watch_time 累计实际播放秒数；单段时长按 2 倍心跳间隔截断。
 *
 * 非线程安全，所有调用需在同一线程。
 *
 * @param track 事件落点
 * @param clock 时间源
 * @param heartbeatMs 心跳间隔，<= 0 时关闭
 */
class VideoEventTracker(
    private val track: (name: String, params: Map<String, Any?>) -> Unit,
    private val clock: () -> Long = System::currentTimeMillis,
    private val heartbeatMs: Long = 60_000L
) {
    private var spec: VideoSpec? = null
    private var started = false       // video_play 已上报
    private var completed = false     // video_complete 已上报
    private var errored = false
    /**
     * Progress percentages already reported since the last bind.
     */
    private val milestones = mutableSetOf<Int>()

    private var watchMs = 0L          // 已结算的播放时长
    private var playingSince: Long? = null
    /**
     * bind does not reset this, but bind clears playingSince, so the next onPlay overwrites it.
     */
    private var lastHeartbeat = 0L

    private var positionMs = 0L
    private var durationMs = 0L

    /** 绑定到新集，重置全部累计状态。 */
    fun bind(spec: VideoSpec) {
        this.spec = spec
        started = false
        completed = false
        errored = false
        milestones.clear()
        watchMs = 0
        playingSince = null
        positionMs = 0
        durationMs = 0
    }

    /** 实际开始播放（覆盖每个"正在播放"区间的进入）。 */
    fun onPlay() {
        val now = clock()
        // Repeated onPlay calls keep the open interval instead of restarting it.
        if (playingSince == null) {
            playingSince = now
            lastHeartbeat = now
        }
        // Reached on every call, but only the first call after bind reports video_play.
        if (started) return
        started = true
        report("video_play", "播放")
    }

    /** 暂停：结算当前播放区间。 */
    fun onPause() {
        settle()
        if (started && !completed) report("video_pause", "暂停")
    }

    /** 进度上报，触发心跳与里程碑。 */
    fun onTick(positionMs: Long, durationMs: Long) {
        // Stored before the started check, so later reports carry the latest position even when
        // this tick reports nothing.
        this.positionMs = positionMs
        this.durationMs = durationMs
        if (!started || spec == null) return

        if (durationMs > 0) {
            // For example, position 30000 of duration 120000 gives 25.
            val pct = ((positionMs * 100.0) / durationMs).toInt().coerceIn(0, 100)
            // Only the lowest reached, unreported milestone fires per tick: a jump from 0% to 80%
            // reports 25 now, then 50 and 75 on the next two ticks.
            MILESTONES.firstOrNull { pct >= it && it !in milestones }?.let { m ->
                milestones.add(m)
                report("play_progress_$m", "播放进度$m%")
            }
        }

        val since = playingSince
        if (since != null) {
            val now = clock()
            if (heartbeatMs > 0 && !completed && now - lastHeartbeat >= heartbeatMs) {
                // Folds the elapsed segment into watchMs and restarts the interval, so this
                // heartbeat's watch_time already includes it.
                watchMs += segment(since, now)
                playingSince = now
                lastHeartbeat = now
                report("video_heartbeat", "播放心跳")
            }
        }
    }

    fun onEnded() {
        settle()
        if (completed) return
        completed = true
        report("video_complete", "播放完成")
    }

    fun onError() {
        settle()
        if (errored) return
        errored = true
        report("video_error", "播放错误")
    }

    fun onBackground() {
        // 仅在"正在播放"时才发切后台心跳。
        if (playingSince != null && started && !completed) {
            // Closes the interval, so onTick sends no heartbeats until onPlay opens a new one.
            settle()
            report("video_heartbeat", "播放心跳")
        }
    }

    /**
     * Counts the still-open interval without closing it.
     */
    fun watchTimeSec(): Long =
        (watchMs + (playingSince?.let { segment(it, clock()) } ?: 0L)) / 1000

    private fun settle() {
        val since = playingSince ?: return
        watchMs += segment(since, clock())
        playingSince = null
    }

    /**
     * Negative gaps count as zero; with heartbeatMs 60000, a 300000 ms gap counts as 120000 ms.
     */
    private fun segment(since: Long, now: Long): Long =
        (now - since).coerceAtLeast(0).let { raw ->
            // 心跳关闭（heartbeatMs<=0）时不截断。
            if (heartbeatMs > 0) minOf(raw, 2 * heartbeatMs) else raw
        }

    private fun report(key: String, name: String) {
        val s = spec ?: return
        val durationSec = durationMs / 1000
        val positionSec = positionMs / 1000
        val progress = if (durationSec > 0) {
            // Uses whole seconds and rounds: 45 s of 180 s gives 25, and a duration under one
            // second gives 0.
            Math.round(positionSec * 100.0 / durationSec).toInt().coerceIn(0, 100)
        } else 0
        track(
            EVENT,
            buildMap {
                put("media_id", s.mediaId.toString())
                put("video_id", s.mediaId.toString())
                put("video_title", s.title)
                // video_type_name is left out when typeName is null or empty.
                s.typeName?.takeIf { it.isNotEmpty() }?.let { put("video_type_name", it) }
                put("video_content_type", "video")
                put("video_tag_key", "default")
                put("video_tag_name", "默认分类")
                put("video_duration", durationSec)
                put("play_duration", positionSec)
                put("play_progress", progress)
                put("watch_time", watchTimeSec())
                put("video_behavior_key", key)
                put("video_behavior_name", name)
            }
        )
    }

    companion object {
        const val EVENT = "videoEvent"
        private val MILESTONES = listOf(25, 50, 75, 100)
    }
}
