/*
 * Shows one movie's recommended titles as a lazy-list item. Tapping a card opens that card's
 * detail route through the navigator.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.feature.detail.ui.RecommendRow

/** 推荐区：detail 变则重组。 */
internal class WideDetailRecommendRow(
    private val detail: MovieDetail,
    private val navigator: AppNavigator,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per navigator. The route uses the tapped card's id rather than detail.id, so
        // the tap leads to the recommended title.
        val onClick = remember(navigator) { { m: MediaCard -> navigator.navigate(Routes.detail(m.id)) } }
        // movieId is the id of the detail page that shows these recommendations.
        RecommendRow(items = detail.recommendItems, movieId = detail.id, onClick = onClick)
    }
}
