/*
 * Shows each string emitted into it as a short Toast, using the Context it was built with.
 */
package tv.weltavia.app.feature.mine

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将收到的每条消息以短 Toast 显示。
 */
class ToastFlowCollector(private val context: Context) : FlowCollector<String> {

    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
