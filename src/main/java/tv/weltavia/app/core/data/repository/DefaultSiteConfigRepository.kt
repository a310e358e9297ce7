/*
 * Keeps the latest site info in a StateFlow. The flow is seeded at construction from raw JSON
 * cached in private SharedPreferences, so observers get a value before any network call. refresh
 * fetches the raw info, parses it, publishes it, then rewrites the cache. domains fetches the
 * domain list and merges it into the host selector's pool. As a singleton, one flow and one cache
 * are shared by every caller.
 */
package tv.weltavia.app.core.data.repository

import android.content.Context
import android.content.SharedPreferences

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json

import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.SystemDomain
import tv.weltavia.app.core.network.api.SystemApi
import tv.weltavia.app.core.network.host.HostSelector

@Singleton
class DefaultSiteConfigRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val api: SystemApi,
    private val hostSelector: HostSelector,
    private val json: Json,
) : SiteConfigRepository {

    /**
     * prefs must be declared before _siteInfo, because loadCache reads it while the object is
     * still being constructed.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("cb_site_info", Context.MODE_PRIVATE)
    private val _siteInfo = MutableStateFlow(loadCache())

    override val siteInfo: StateFlow<SiteInfo?> = _siteInfo.asStateFlow()

    override suspend fun refresh(): SiteInfo {
        val raw = api.info()
        // If parse throws, the following lines do not run, so neither the flow nor the cache
        // changes.
        val parsed = SiteInfo.parse(raw)
        _siteInfo.value = parsed
        // The raw element is stored rather than the parsed SiteInfo, so loadCache can rerun the
        // same parse on the next start.
        prefs.edit().putString(KEY_RAW, raw.toString()).apply()
        return parsed
    }

    override suspend fun domains(): List<SystemDomain> {
        val list = api.domains()
        // 远端返回的域名并入线路池。
        hostSelector.mergeRemoteDomains(list)
        return list
    }

    /**
     * A missing key yields null, and a cached string that fails to parse also yields null instead
     * of throwing during construction.
     */
    private fun loadCache(): SiteInfo? =
        prefs.getString(KEY_RAW, null)?.let { runCatching { SiteInfo.parse(json.parseToJsonElement(it)) }.getOrNull() }

    private companion object {
        const val KEY_RAW = "raw"
    }
}
