package tv.weltavia.app.core.tracking.compose

import tv.weltavia.app.core.tracking.AppTracker
import tv.weltavia.app.core.tracking.Tracker

/** 取得 [Tracker] 与 [AppTracker] 的入口接口。 */
interface TrackerEntryPoint {
    fun tracker(): Tracker

    fun appTracker(): AppTracker
}
