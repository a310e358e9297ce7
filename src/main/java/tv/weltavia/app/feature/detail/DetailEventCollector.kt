/*
 * Turns each DetailEvent from the detail screen into its side effect: messages become toasts,
 * navigation, links and login requests go to AppNavigator, and shares open the system chooser.
 */
package tv.weltavia.app.feature.detail

import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.navigation.AppNavigator

/** 详情页一次性事件：提示 → Toast，导航 / 链接 → navigator，分享 → 系统分享面板，要求登录 → 登录页。 */
internal class DetailEventCollector(
    private val context: Context,
    private val navigator: AppNavigator,
) : FlowCollector<DetailEvent> {
    override suspend fun emit(value: DetailEvent) {
        when (value) {
            is DetailEvent.Toast -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            is DetailEvent.Navigate -> navigator.navigate(value.route)
            is DetailEvent.Share -> {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, value.text)
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                context.startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            is DetailEvent.OpenLink -> navigator.openLink(value.link)
            DetailEvent.RequireLogin -> navigator.requireLogin()
        }
    }
}
