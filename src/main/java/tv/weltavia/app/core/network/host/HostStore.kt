/*
 * Storage contract for the last working base URL and the server-provided domain pool.
 */
package tv.weltavia.app.core.network.host

/**
 * 持久化候选域名状态："上次成功的 base" + 远端下发的域名池。
 */
interface HostStore {
    fun lastGood(): String?
    fun setLastGood(baseUrl: String)
    fun clearLastGood()
    fun remoteDomains(): List<String>
    fun setRemoteDomains(domains: List<String>)
}
