/*
 * Builds the app's root screen: a Scaffold with a bottom tab bar, a snackbar host and the
 * navigation host as its content. One NavController is wrapped in a navigator. That navigator is
 * provided through LocalAppNavigator and passed to MainNavHost, so tabs, the snackbar action and
 * feature screens all move the same back stack. The current back-stack entry decides whether the
 * bar is shown and which tab is selected, and it is the route reported to MainViewModel.
 * MainViewModel in turn supplies the badge flag and the stream of auth events.
 */
package tv.weltavia.app.ui

import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.EntryPointAccessors
import tv.weltavia.app.MainViewModel
import tv.weltavia.app.core.data.session.AuthEvent
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.feature.settings.ops.OpsOverlayHost

/**
 * App 级骨架：NavHost + 按 route 隐藏的底部 Tab 栏 +
 * 全局通知 SnackbarHost（由 MainViewModel.authEvents 驱动）。
 *
 * @param model 全局 [MainViewModel]。
 */
@Composable
fun MainScaffold(
    model: MainViewModel = hiltViewModel(),
) {
    // Only the application context is taken from this below, for both the navigator and the Hilt
    // entry point.
    val context = LocalContext.current
    val navController = rememberNavController()
    // Keyed on navController, so the navigator is rebuilt only if the controller instance changes;
    // every caller in this function shares this one instance.
    val navigator = remember(navController) {
        AppNavigatorImpl(navController, context.applicationContext)
    }

    // FEATURE 子图入口集合（经 Hilt EntryPoint 取得，只取一次）。
    val featureEntries = remember {
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            FeatureEntriesEntryPoint::class.java,
        ).featureEntries()
    }

    // This is state-backed, so each navigation recomposes this function and recomputes
    // currentRoute, showBottomBar and tab selection. For example, moving to a route that is not in
    // Routes.topLevel hides the bar.
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    // startDestination（route==null）也视作顶级页 → 显示底部栏。
    val showBottomBar = currentRoute == null || Routes.topLevel.contains(currentRoute)

    // 「我的」Tab 角标（未读小点）。
    val mineBadge by model.mineBadge.collectAsStateWithLifecycle()

    // 全局通知 SnackbarHost（由 MainViewModel.authEvents 驱动）。
    val snackbarHostState = remember { SnackbarHostState() }

    // 回到前台（RESUMED）时通知 MainViewModel。
    LifecycleResumeEffect(model) {
        model.onResume()
        // The pause callback is required by LifecycleResumeEffect and is left empty, so nothing is
        // undone on pause or dispose.
        onPauseOrDispose { }
    }

    // 当前 route 变化时同步给 MainViewModel。
    LaunchedEffect(currentRoute) { model.onRoute(currentRoute) }

    // 全局登录失效 → Snackbar 通知。
    // 仅 LoginExpired 弹通知 + 「去登录」入口；「去登录」→ AppNavigator.requireLogin()。
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection lasts as long as this composable. showSnackbar suspends
        // until the snackbar ends, so the next event is not handled until the current one is
        // dismissed or acted on.
        model.authEvents.collect { event ->
            if (event is AuthEvent.LoginExpired) {
                val result = snackbarHostState.showSnackbar(
                    message = event.reason.message,
                    actionLabel = "去登录",
                    withDismissAction = true,
                )
                // Only pressing the action leads to login; dismissing the snackbar or letting it
                // time out does nothing.
                if (result == SnackbarResult.ActionPerformed) {
                    navigator.requireLogin()
                }
            }
        }
    }

    // Everything composed inside, including OpsOverlayHost, reads this same navigator from
    // LocalAppNavigator.
    CompositionLocalProvider(LocalAppNavigator provides navigator) {
        val emptyPaneColor = CbTheme.colors.background
        Scaffold(
            bottomBar = {
                if (showBottomBar) {
                    NavigationBar {
                        // Items follow TopTab declaration order. selected compares exact route
                        // strings, so on the start destination (route null) the bar shows but no
                        // tab is marked selected.
                        TopTab.entries.forEach { tab ->
                            NavigationBarItem(
                                selected = backStackEntry?.destination?.route == tab.route,
                                onClick = { navigator.switchTab(tab.route) },
                                icon = {
                                    BadgedBox(
                                        badge = {
                                            // 仅「我的」Tab 有未读点。
                                            if (tab == TopTab.Mine && mineBadge) Badge()
                                        },
                                    ) {
                                        // The tab label doubles as the icon's accessibility
                                        // description.
                                        Icon(tab.icon, contentDescription = tab.label)
                                    }
                                },
                                label = { Text(tab.label) },
                            )
                        }
                    }
                }
            },
            snackbarHost = { MainSnackbarHost(snackbarHostState) },
            // 主区空隙用主题 background 色填充。
            containerColor = emptyPaneColor,
            // 取默认 contentWindowInsets 的底部与水平部分，顶部 inset 不计入内容区。
            contentWindowInsets = ScaffoldDefaults.contentWindowInsets.only(
                WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal,
            ),
        ) { innerPadding ->
            // innerPadding（含底部 Tab 栏高度）交给 MainNavHost。
            MainNavHost(navController, featureEntries, navigator, innerPadding)
        }

        // Ops 浮层宿主；放在 Scaffold 外以便覆盖 BottomBar / Snackbar。
        OpsOverlayHost()
    }
}
