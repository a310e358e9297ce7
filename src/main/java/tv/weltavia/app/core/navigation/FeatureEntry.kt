package tv.weltavia.app.core.navigation

import androidx.navigation.NavGraphBuilder

/**
 * feature 模块的导航注册入口。
 */
interface FeatureEntry {
    /** 向 NavGraphBuilder 追加本 feature 的路由。 */
    fun NavGraphBuilder.register(navigator: AppNavigator)
}
