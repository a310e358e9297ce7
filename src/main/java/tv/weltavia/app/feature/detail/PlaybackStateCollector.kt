/*
 * Lets DetailViewModel.onPlaybackState act as a FlowCollector by passing each emitted
 * PlaybackState straight to the view model. getFunctionDelegate describes that same bound method,
 * and equality and hashing follow that delegate rather than object identity.
 */
package tv.weltavia.app.feature.detail

import kotlin.Function
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.player.PlaybackState

/** Collector that forwards playback states to [DetailViewModel.onPlaybackState]. */
internal class PlaybackStateCollector(
    private val viewModel: DetailViewModel,
) : FlowCollector<PlaybackState>, FunctionAdapter {
    override suspend fun emit(value: PlaybackState) {
        viewModel.onPlaybackState(value)
    }

    /**
     * Builds a new reference to onPlaybackState, bound to viewModel, with its JVM signature on
     * every call.
     */
    override fun getFunctionDelegate(): Function<*> =
        AdaptedFunctionReference(
            2,
            viewModel,
            DetailViewModel::class.java,
            "onPlaybackState",
            "onPlaybackState(Ltv/weltavia/app/core/player/PlaybackState;)V",
            4,
        )

    /**
     * Any collector that is also a FunctionAdapter matches only when the two delegates compare
     * equal.
     */
    override fun equals(other: Any?): Boolean = other is FlowCollector<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Hashes the same delegate that equals compares, so the two stay consistent.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
