package tv.weltavia.app.feature.collection

import kotlinx.coroutines.flow.FlowCollector

/**
 * Calls [CollectionsViewModel.loadMore] every time a value is emitted.
 */
internal class LoadMoreCollector(
    private val viewModel: CollectionsViewModel,
) : FlowCollector<Boolean> {
    /**
     * The emitted value is ignored; every emission triggers one load.
     */
    override suspend fun emit(value: Boolean) {
        viewModel.loadMore()
    }
}
