/*
 * Lazy-list slot for the continue-watching rail. It holds State objects rather than plain values
 * and reads them only during composition.
 */
package tv.weltavia.app.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.tracking.compose.ExposureRegistry

/** 首页列表中的继续观看项，读取状态的当前值后显示继续观看栏。 */
internal class ContinueRailSlot(
    private val exposure: ExposureRegistry,
    private val continueWatching: State<List<HistoryCard>>,
    private val loggedIn: State<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading .value inside this composable makes it recompose whenever either the list or the
        // login flag changes.
        ContinueRail(
            continueWatching.value,
            loggedIn.value,
            exposure,
        )
    }
}
