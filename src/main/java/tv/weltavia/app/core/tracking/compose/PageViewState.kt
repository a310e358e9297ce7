/*
 * Holds a page's last reported key-value pair and its paused epoch.
 */
package tv.weltavia.app.core.tracking.compose

/** 页面内部记忆：最近一次已上报的键值对，以及暂停时的 epoch。 */
internal class PageViewState {
    var reportedFor: Pair<String, Any?>? = null
    var pausedEpoch: Int? = null
}
