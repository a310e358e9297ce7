/*
 * Registers the "login" destination in the app's navigation graph and shows LoginRoute there,
 * handing it the navigator's back function as its completion callback.
 */
package tv.weltavia.app.feature.auth

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

class AuthFeatureEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable("login", routeArguments("login")) {
            LoginRoute(onDone = navigator::back)
        }
    }
}
