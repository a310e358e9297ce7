package tv.weltavia.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import tv.weltavia.app.core.model.NavBlock
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/**
 * One `LazyColumn` item = one **floor**, rendered by [block] type. Ad floors
 * render as [AdFloor]; the floor whose id is the state's top block id renders as
 * a [TopRail], every other floor as [ContentFloor].
 */
internal class RecommendBlockItem(
    private val block: NavBlock,
    private val exposure: ExposureRegistry,
    private val state: State<RecommendState>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Ad floors are checked first, so an ad floor never renders as a TopRail.
        when {
            block.isAdBlock -> AdFloor(block = block, registry = exposure)
            // Reading state.value here recomposes this item whenever the top block id changes.
            block.id == state.value.topBlockId -> TopRail(block = block, registry = exposure)
            else -> ContentFloor(block = block, registry = exposure)
        }
    }
}
