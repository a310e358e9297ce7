/*
 * Feeds each PlayerEvent from a flow into DetailViewModel.onPlayerEvent. Equality and the hash
 * code come from a delegate reference to that bound method, not from identity.
 */
package tv.weltavia.app.feature.detail

import kotlin.Function
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.player.PlayerEvent

/** Collector that forwards player events to [DetailViewModel.onPlayerEvent]. */
internal class PlayerEventCollector(
    private val viewModel: DetailViewModel,
) : FlowCollector<PlayerEvent>, FunctionAdapter {
    override suspend fun emit(value: PlayerEvent) {
        viewModel.onPlayerEvent(value)
    }

    /**
     * The reference is rebuilt on every call, so equals and hashCode each construct their own
     * delegate to compare or hash.
     */
    override fun getFunctionDelegate(): Function<*> =
        AdaptedFunctionReference(
            2,
            viewModel,
            DetailViewModel::class.java,
            "onPlayerEvent",
            "onPlayerEvent(Ltv/weltavia/app/core/player/PlayerEvent;)V",
            4,
        )

    // Preserve the structural equality a method reference would have had.
    override fun equals(other: Any?): Boolean = other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the same delegate that equals compares, keeping the two consistent.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
