package tv.weltavia.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.Routes

/** 根导航图：起点「首页」，各 feature 经 [FeatureEntry] 追加自己的路由。 */
@Composable
fun MainNavHost(
    navController: NavHostController,
    featureEntries: Set<FeatureEntry>,
    navigator: AppNavigator,
    contentPadding: PaddingValues,
) {
    NavHost(
        navController = navController,
        startDestination = Routes.HOME,
        modifier = Modifier.padding(contentPadding),
    ) {
        featureEntries.forEach { entry -> with(entry) { register(navigator) } }
    }
}
