/*
 * Builds the library page as a full-screen column: a title bar whose search icon logs a navigation
 * event and opens search, then the shared catalog browser. The CatalogViewModel is requested with
 * the key "library", so it is kept apart from other instances of that class under the same owner.
 */
package tv.weltavia.app.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import tv.weltavia.app.core.catalog.BrowseTopBar
import tv.weltavia.app.core.catalog.CatalogBrowser
import tv.weltavia.app.core.catalog.CatalogConfig
import tv.weltavia.app.core.catalog.CatalogViewModel
import tv.weltavia.app.core.catalog.TopBarIcon
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.compose.rememberTracker
import tv.weltavia.app.core.tracking.compose.TrackPageView
import tv.weltavia.app.core.tracking.navigation

/**
 * 片库页：顶栏 [BrowseTopBar] 带搜索入口，
 * 列表的渲染交给共享的 [CatalogBrowser]。
 */
@Composable
fun LibraryScreen(model: CatalogViewModel = hiltViewModel(key = "library")) {
    // bind runs on every recomposition with a new CatalogConfig, and it runs before the model is
    // handed to CatalogBrowser.
    model.bind(CatalogConfig(stickToAll = true))
    val navigator = LocalAppNavigator.current
    val tracker = rememberTracker()
    // The "channel" page type here matches the pageKey given to CatalogBrowser and the last
    // argument of the search tracking call.
    TrackPageView("channel", "片库")
    Column(
        modifier = Modifier.fillMaxSize().background(CbTheme.colors.background),
    ) {
        BrowseTopBar(
            title = "片库",
            trailing = {
                TopBarIcon(Icons.Outlined.Search, contentDescription = "搜索") {
                    tracker.navigation("library:search", "搜索", "channel")
                    navigator.navigate(Routes.search())
                }
            },
        )
        CatalogBrowser(model, pageKey = "channel")
    }
}
