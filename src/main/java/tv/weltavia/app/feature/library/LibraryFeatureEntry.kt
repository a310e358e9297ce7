/*
 * Adds two composable destinations to the navigation graph: the library page and a block list page
 * whose path carries an id and an order query.
 */
package tv.weltavia.app.feature.library

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import javax.inject.Inject
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.core.navigation.routeArguments

/**
 * library feature 的导航入口实现——注册片库页与列表页的路由。
 * 该 Entry 被 [LibraryNavModule] 绑定进 Hilt SetBinding 集合 Set<FeatureEntry>。
 */
class LibraryFeatureEntry @Inject constructor() : FeatureEntry {

    override fun NavGraphBuilder.register(navigator: AppNavigator) {
        composable(
            route = "library",
            arguments = routeArguments("library"),
        ) {
            LibraryScreen()
        }

        // Arguments arrive as strings: a missing or non-numeric id becomes 0 and a missing order
        // becomes empty, so "list/12?order=hot" yields blockId 12 and initialOrder "hot".
        composable(
            route = "list/{id}?order={order}",
            arguments = routeArguments("list/{id}?order={order}"),
        ) { entry ->
            BlockListScreen(
                blockId = entry.arguments?.getString("id")?.toLongOrNull() ?: 0L,
                initialOrder = entry.arguments?.getString("order").orEmpty(),
            )
        }
    }
}
