package tv.weltavia.app.core.navigation

/**
 * 最小跳转接口 —— feature 页面只依赖它，不直接依赖 NavHostController。
 */
interface AppNavigator {

    /** 导航到 [route]（已格式化参数，如 [tv.weltavia.app.core.navigation.Routes.detail]）。 */
    fun navigate(route: String)

    /** 返回上一页。 */
    fun back()

    /** 切换到顶层 Tab。 */
    fun switchTab(route: String)

    /** 解析一条链接并跳转。 */
    fun openLink(link: String)

    /** 跳登录页。 */
    fun requireLogin() = navigate(Routes.LOGIN)
}
