/*
 * Draws a 48dp-high, full-width slot at the end of the collections list and picks its content from
 * the current CollectionsState read through stateDelegate. The checks run in a fixed order: the
 * appending spinner wins over the appendError retry button, which wins over the end marker. When
 * none of them apply, the box stays empty but still takes its height.
 */
package tv.weltavia.app.feature.collection

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import tv.weltavia.app.core.designsystem.theme.CbTheme

/**
 * Footer item of the collections list: a spinner while appending, a retry
 * button after a failed append, and an end marker once nothing more is left.
 */
internal class CollectionsLoadingFooter(
    private val viewModel: CollectionsViewModel,
    private val stateDelegate: State<CollectionsState>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Reading stateDelegate.value during composition makes this item recompose when the
            // state changes, so the spinner shows even if appendError is also set.
            if (stateDelegate.value.appending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = CbTheme.colors.primary,
                    strokeWidth = 2.dp,
                )
            } else if (stateDelegate.value.appendError) {
                // Reached only when not appending; a click calls viewModel.retryAppend.
                TextButton(
                    onClick = viewModel::retryAppend,
                    content = CollectionsFooterRetryLabel,
                )
            } else if (!stateDelegate.value.hasMore && stateDelegate.value.items.isNotEmpty()) {
                // Needs hasMore to be false and at least one item, so hasMore=false with zero
                // items leaves the box blank.
                Text(
                    text = "— 没有更多了 —",
                    color = CbTheme.colors.border,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
