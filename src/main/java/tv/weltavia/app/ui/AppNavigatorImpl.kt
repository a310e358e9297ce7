package tv.weltavia.app.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.navigation.SiteLinkMapper

/**
 * [AppNavigator] 的根图实现。这里才触碰 [NavHostController]，feature 只依赖接口。
 *
 * 关键语义：底栏是切换 tab，不是压栈。用 popUpTo(graph.findStartDestination) +
 * saveState/restoreState，避免在历史里来回翻 tab。
 *
 * [openLink]：先 [SiteLinkMapper.toRoute]——能映射的应用内路由 → `navigate`；
 * 映射不到再按绝对 http(s) → 系统浏览器；其余一律忽略。
 */
class AppNavigatorImpl(
	private val nav: NavHostController,
	private val context: Context,
) : AppNavigator {
	override fun navigate(route: String) {
		// Top-level routes go through switchTab so tabs never stack. Other routes stack: a single-top
		// launch would keep the current entry (and its view model) when one detail opens another.
		if (route in Routes.topLevel) switchTab(route) else nav.navigate(route)
	}

	override fun back() {
		nav.popBackStack()
	}

	override fun switchTab(route: String) {
		nav.navigate(route) {
			// 弹回图的起始目的地并保存各 tab 状态。
			popUpTo(nav.graph.findStartDestination().id) { saveState = true }
			launchSingleTop = true
			// Pairs with saveState above, so a tab keeps its own back stack when left and returned
			// to.
			restoreState = true
		}
	}

	override fun openLink(link: String) {
		val trimmed = link.trim()
		// Blank or whitespace-only links are ignored.
		if (trimmed.isEmpty()) return
		// 先映射到应用内 route；映射不到返回 null。
		val appRoute = SiteLinkMapper.toRoute(trimmed)
		if (appRoute != null) {
			navigate(appRoute)
			return
		}
		// 非应用内路由：仅对绝对 http(s) 走系统浏览器；其它一律忽略。
		val isWeb = trimmed.startsWith("http://") || trimmed.startsWith("https://")
		// Links with no scheme or another scheme are dropped, not guessed as web addresses.
		if (!isWeb) return
		try {
			// NEW_TASK lets startActivity work when context is not an Activity.
			context.startActivity(
				Intent(Intent.ACTION_VIEW, Uri.parse(trimmed)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
			)
		} catch (_: ActivityNotFoundException) {
			// 无可用浏览器：丢弃，不崩溃。
		}
	}
}
