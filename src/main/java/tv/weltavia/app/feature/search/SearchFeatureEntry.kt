/*
 * Adds the search destination to the navigation graph and turns its optional query-string
 * arguments into SearchScreen parameters.
 */
package tv.weltavia.app.feature.search

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable

import javax.inject.Inject

import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

/**
 * Search feature. The query arrives as the `keyword`, `personId`, `personName` and `personRole`
 * route arguments.
 */
class SearchFeatureEntry @Inject constructor() : FeatureEntry {
    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        // routeArguments receives the same pattern string as route. Any missing argument reaches
        // SearchScreen as null. personId "42" becomes 42L, while a non-numeric value such as "abc"
        // becomes null through toLongOrNull.
        composable(
            route = "search?keyword={keyword}&personId={personId}&personName={personName}&personRole={personRole}",
            arguments = routeArguments(
                "search?keyword={keyword}&personId={personId}&personName={personName}&personRole={personRole}"
            ),
        ) { entry ->
            SearchScreen(
                keyword = entry.arguments?.getString("keyword"),
                personId = entry.arguments?.getString("personId")?.toLongOrNull(),
                personName = entry.arguments?.getString("personName"),
                personRole = entry.arguments?.getString("personRole"),
            )
        }
    }
}
