/*
 * When register is called, the "home" route is added to a navigation graph. It takes its arguments
 * from routeArguments("home") and shows HomeScreen as its content.
 */
package tv.weltavia.app.feature.home

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

/**
 * The injectable no-argument constructor lets Dagger build it for HomeNavModule.
 */
class HomeFeatureEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable(
            route = "home",
            arguments = routeArguments("home"),
        ) {
            HomeScreen()
        }
    }
}
