/*
 * Registers the collections list route and the collection/{id} detail route in the app navigation
 * graph.
 */
package tv.weltavia.app.feature.collection

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

class CollectionFeatureEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable("collections", arguments = routeArguments("collections")) {
            CollectionsScreen()
        }
        // A missing or non-numeric id argument falls back to 0L, which is passed to the detail
        // screen unchanged.
        composable("collection/{id}", arguments = routeArguments("collection/{id}")) { entry ->
            CollectionDetailScreen(id = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L)
        }
    }
}
