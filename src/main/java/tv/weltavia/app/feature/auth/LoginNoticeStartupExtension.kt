package tv.weltavia.app.feature.auth

import javax.inject.Inject
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.model.SiteInfo

/**
 * 注册登录过期提示组件（通过注入创建 [LoginNoticeCenter]）。
 * 自身不依赖 siteInfo，[onReady] 为空，生命周期由 [LoginNoticeCenter] 内部的 application scope 持有。
 */
class LoginNoticeStartupExtension @Inject constructor(
    @Suppress("unused") private val center: LoginNoticeCenter,
) : StartupExtension {
    override val order: Int
        get() = -100

    /**
     * Nothing to do here. Injecting center is what creates the singleton and starts its collector.
     */
    override suspend fun onReady(siteInfo: SiteInfo) = Unit
}
