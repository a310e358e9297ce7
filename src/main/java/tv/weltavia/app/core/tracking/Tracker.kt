package tv.weltavia.app.core.tracking

/**
 * 行为上报采集器。
 *
 * **采集只管入队（[track]）+ 出队（[flush]）**，不感知事件语义——语义在
 * TrackEvents 便捷方法中。
 */
public interface Tracker {
    /** 入队一条事件。 */
    public fun track(event: String, payload: Map<String, Any?> = emptyMap())

    /** 主动冲刷队列。 */
    public suspend fun flush()
}
