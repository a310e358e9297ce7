/*
 * Turns feedback form events into UI effects: a Toast event shows its own message briefly, and
 * RequireLogin shows a fixed notice and then asks the navigator for login.
 */
package tv.weltavia.app.feature.mine

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.navigation.AppNavigator

internal class FeedbackFormEventCollector(
    private val context: Context,
    private val navigator: AppNavigator,
) : FlowCollector<FeedbackFormEvent> {

    override suspend fun emit(value: FeedbackFormEvent) {
        when (value) {
            is FeedbackFormEvent.Toast -> Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            // This notice is fixed here and is not carried by the event.
            FeedbackFormEvent.RequireLogin -> {
                Toast.makeText(context, "请先登录，登录后再点一次提交（内容已保留）", Toast.LENGTH_SHORT).show()
                navigator.requireLogin()
            }
        }
    }
}
