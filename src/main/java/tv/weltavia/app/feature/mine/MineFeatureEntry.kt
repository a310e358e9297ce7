/*
 * Adds the "我的" feature's screens to the navigation graph through the FeatureEntry contract. Each
 * route is paired with its screen composable, and the same AppNavigator is handed to every screen.
 */
package tv.weltavia.app.feature.mine

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

/**
 * 「我的」模块自注册：mine、mine/{type}、notifications、
 * feedback(+mine/detail/{id})。
 */
class MineFeatureEntry @Inject constructor() : FeatureEntry {
    /**
     * Each route string is given twice, to composable and to routeArguments, and the two copies
     * must stay identical so the declared arguments match the pattern's placeholders.
     */
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable("mine", arguments = routeArguments("mine")) { MineRoute(navigator) }
        composable("mine/{type}", arguments = routeArguments("mine/{type}")) { MineListRoute(navigator) }
        composable("notifications", arguments = routeArguments("notifications")) { NotificationsRoute(navigator) }
        // Query-style placeholders let the same feedback route be opened with or without kind and
        // target values.
        composable("feedback?kind={kind}&targetType={targetType}&targetId={targetId}", arguments = routeArguments("feedback?kind={kind}&targetType={targetType}&targetId={targetId}")) { FeedbackFormRoute(navigator) }
        composable("feedback/mine", arguments = routeArguments("feedback/mine")) { FeedbackMineRoute(navigator) }
        composable("feedback/detail/{id}", arguments = routeArguments("feedback/detail/{id}")) { FeedbackDetailRoute(navigator) }
    }
}
