/*
 * Holds one site's client settings; require checks throw IllegalArgumentException on an empty
 * baseUrls or masterKey, and bootstrap counts as enabled only when both bootstrap lists have
 * entries.
 */
package tv.weltavia.app.core.common

/**
 * 站点配置。
 *
 * 校验：构造时拒绝空 [baseUrls] 与空 [masterKey]。
 */
data class SiteConfig(
    val siteId: String,
    val masterKey: String,
    val baseUrls: List<String>,
    val appName: String,
    val envName: String,
    val versionName: String,
    val versionCode: Int,
    val deviceType: String = "android",
    val language: String = "zh-cn",
    val debug: Boolean = false,
    val acceptRemoteDomains: Boolean = true,
    /** 引导端点列表。 */
    val bootstrapUrls: List<String> = emptyList(),
    /** 引导公钥列表。 */
    val bootstrapPublicKeys: List<String> = emptyList(),
) {
    /**
     * Runs on every constructor call, copy() included, so no instance can hold these empty values.
     */
    init {
        require(baseUrls.isNotEmpty()) { "SiteConfig.baseUrls 不能为空" }
        require(masterKey.isNotEmpty()) { "SiteConfig.masterKey 不能为空" }
    }

    /** 引导是否就绪——bootstrapUrls + bootstrapPublicKeys 都非空才算配齐。 */
    val bootstrapEnabled: Boolean
        get() = bootstrapUrls.isNotEmpty() && bootstrapPublicKeys.isNotEmpty()
}
