package tv.weltavia.app.core.network.host

import android.content.Context
import android.content.SharedPreferences

/**
 * 默认实现：SharedPreferences，按站点用独立 namespace 隔离。
 */
class SharedPrefsHostStore(
    context: Context,
    siteId: String,
) : HostStore {
    /**
     * Prefs file name is per site. For example, site "a" uses cb_hosts_a.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("cb_hosts_$siteId", Context.MODE_PRIVATE)

    override fun lastGood(): String? = prefs.getString(KEY_LAST_GOOD, null)
    override fun setLastGood(baseUrl: String) = prefs.edit().putString(KEY_LAST_GOOD, baseUrl).apply()
    override fun clearLastGood() = prefs.edit().remove(KEY_LAST_GOOD).apply()

    /**
     * The pool is kept as one newline-joined string, which keeps its order; URLs never contain a
     * newline.
     */
    override fun remoteDomains(): List<String> =
        prefs.getString(KEY_REMOTE, null)?.split('\n')?.filter { it.isNotEmpty() }.orEmpty()
    override fun setRemoteDomains(domains: List<String>) =
        prefs.edit().putString(KEY_REMOTE, domains.joinToString("\n")).apply()

    private companion object {
        const val KEY_LAST_GOOD = "last_good"
        const val KEY_REMOTE = "remote_domains"
    }
}
