/*
 * The engine reads this state on every track and send: discard, wait or post.
 */
package tv.weltavia.app.core.tracking.engine

/**
 * 埋点端点三态：[Disabled]=关闭；[NotReady]=端点未就绪；[Url]=端点就绪。
 */
sealed interface TrackEndpoint {
    data object Disabled : TrackEndpoint
    data object NotReady : TrackEndpoint
    data class Url(val url: String) : TrackEndpoint
}
