/*
 * Registers two destinations, the settings screen and an embedded web page. The web page's url
 * argument is decorated with a set of site hosts before it is shown. That host set is rebuilt each
 * time the web destination composes, from the configured base urls plus the host selector's
 * candidates and current base url, so a host switch is picked up.
 */
package tv.weltavia.app.feature.settings

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.WebEmbed
import tv.weltavia.app.core.navigation.routeArguments
import tv.weltavia.app.core.network.host.HostSelector

/** 注册 `settings` 设置页与 `web?url={url}&title={title}` WebView 页。 */
class SettingsFeatureEntry @Inject constructor(
    private val site: SiteConfig,
    private val hosts: HostSelector,
) : FeatureEntry {

    /** WebView 嵌入时信任的 host 集合：站点基址 + 候选地址 + 当前基址。 */
    private fun siteHosts(): Set<String> =
        WebEmbed.hostsOf(site.baseUrls + hosts.candidates() + hosts.currentBaseUrl)

    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable("settings", routeArguments("settings")) { SettingsRoute(navigator) }
        composable(
            "web?url={url}&title={title}",
            routeArguments("web?url={url}&title={title}"),
        ) { entry ->
            val url = entry.arguments?.getString("url")?.let { WebEmbed.decorate(it, siteHosts()) }
            // As with url, a missing argument gives null, which WebScreen receives unchanged; its
            // back action goes through the navigator.
            val title = entry.arguments?.getString("title")
            WebScreen(url, title, navigator::back)
        }
    }
}
