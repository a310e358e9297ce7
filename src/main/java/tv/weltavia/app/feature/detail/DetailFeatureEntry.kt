/*
 * Registers the detail destination in the navigation graph, with its route arguments, an extra
 * optional qa argument and the deep link, and renders DetailRoute inside StatusBarInsetPage.
 */
package tv.weltavia.app.feature.detail

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navDeepLink
import javax.inject.Inject
import tv.weltavia.app.core.designsystem.component.StatusBarInsetPage
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

/** Detail 模块注册 `detail/{id}?episode=&play=` 路由及深链 */
class DetailFeatureEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable(
            route = "detail/{id}?episode={episode}&play={play}",
            // 路由参数之外追加 qa：可选 String（null 缺省）
            arguments = routeArguments("detail/{id}?episode={episode}&play={play}") +
                navArgument(QA_ARG) {
                    type = NavType.StringType
                    nullable = true
                    // A missing qa resolves to null rather than failing argument parsing.
                    defaultValue = null
                },
            // 深链 bayapp://detail/{id}?episode=&play=&qa=
            deepLinks = listOf(navDeepLink { uriPattern = DEEP_LINK }),
        ) {
            StatusBarInsetPage { DetailRoute(navigator) }
        }
    }
}
