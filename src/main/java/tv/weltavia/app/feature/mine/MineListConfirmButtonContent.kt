/*
 * Text button that confirms removal of one item: on click it sets the shared confirmDelegate state
 * to null and then passes the item to viewModel.remove.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 确认移除按钮：先关闭浮层，再移除条目。 */
@Composable
internal fun MineListConfirmButtonContent(
    viewModel: MineListViewModel,
    item: MineListItem,
    confirmDelegate: MutableState<MineListItem?>,
) {
    TextButton(onClick = {
        confirmDelegate.value = null
        viewModel.remove(item)
    }) { Text("移除") }
}
