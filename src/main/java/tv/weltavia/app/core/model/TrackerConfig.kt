/*
 * Tracker settings of endpoint, site key, app id and channel, each possibly null.
 */
package tv.weltavia.app.core.model

data class TrackerConfig(
    val endpoint: String?,
    val siteKey: String?,
    val appId: String?,
    val channel: String?,
)
