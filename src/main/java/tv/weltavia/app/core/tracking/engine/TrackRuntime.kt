/*
 * Supplies the endpoint, site key, ids and context values that each track and send reads.
 */
package tv.weltavia.app.core.tracking.engine

/**
 * 引擎读取的运行时状态接口。
 */
interface TrackRuntime {
    fun endpoint(): TrackEndpoint
    fun siteKey(): String
    fun uid(): String
    fun deviceId(): String
    /** 运行时上下文。 */
    fun baseContext(): Map<String, String>
}
