package tv.weltavia.app.core.data.repository

import kotlinx.coroutines.flow.StateFlow
import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.SystemDomain

/** 站点配置与域名的读取入口。 */
interface SiteConfigRepository {
    /** 可观测的站点配置；尚未拿到时为 null。 */
    val siteInfo: StateFlow<SiteInfo?>

    /** 从服务端刷新站点配置。 */
    suspend fun refresh(): SiteInfo

    /** 可用域名列表。 */
    suspend fun domains(): List<SystemDomain>

    /** 功能开关判定：未拿到配置前默认放行。 */
    fun isFeatureEnabled(key: String): Boolean = siteInfo.value?.isFeatureEnabled(key) ?: true
}
