/*
 * Starts AppTracker when the startup sequence reports that site info is ready; the SiteInfo itself
 * is not read, and order is fixed at -100.
 */
package tv.weltavia.app.core.tracking

import javax.inject.Inject
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.model.SiteInfo

/**
 * SiteInfo 就绪 → 启动上报采集器。order = -100。
 */
public class TrackerStartup @Inject constructor(
    private val tracker: AppTracker,
) : StartupExtension {

    override val order: Int get() = -100

    override suspend fun onReady(siteInfo: SiteInfo) {
        tracker.start()
    }
}
