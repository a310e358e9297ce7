package tv.weltavia.app.feature.collection

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards to [collector] only the emissions that are `true`.
 */
internal class TrueFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Consecutive true values all pass; this filters and does not deduplicate.
        if (value) collector.emit(value)
    }
}
