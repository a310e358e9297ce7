/*
 * Shows each string emitted on the comment message flow as a short toast, one per emission.
 */
package tv.weltavia.app.feature.detail

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/** 评论区消息（发布 / 删除结果、错误）以短 Toast 显示。 */
internal class CommentMessageCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show()
    }
}
