/*
 * Shows the heading of the hot section, picking its text from the current DiscoverState, so the
 * heading updates whenever that state changes.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Whatshot
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class HotTitleItem(
    private val discover: State<DiscoverState>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        if (changed and 0x11 == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(
            -687948787,
            changed,
            -1,
            "tv.weltavia.app.feature.search.DiscoverPage.<anonymous>.<anonymous>.<anonymous> (SearchScreen.kt:258)"
        )
        // The first title is used only once loading has finished with an empty hot list. Example:
        // an empty hot list while loading is true still shows the second title, and a non-empty
        // hot list shows it whatever loading says.
        val title = if (discover.value.hot.isEmpty() && !discover.value.loading)
            "大家都在看"
        else
            "热搜榜"
        val icon = Icons.Outlined.Whatshot
        DiscoverTitle(
            title,
            icon,
            `ComposableSingletons$SearchScreenKt`.`lambda-9`,
            composer,
            0x180
        )
        if (isTraceInProgress()) traceEventEnd()
    }
}
