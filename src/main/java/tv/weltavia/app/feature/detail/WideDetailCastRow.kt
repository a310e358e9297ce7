/*
 * Renders one movie's directors and actors as a lazy-list item and sends a tap on a person,
 * together with its role, to a person search route.
 */
package tv.weltavia.app.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import tv.weltavia.app.core.model.MovieDetail
import tv.weltavia.app.core.model.PersonRef
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.feature.detail.ui.CastRow

/** 导演/演员行：detail.directors/actors、navigator 变则重组。 */
internal class WideDetailCastRow(
    private val detail: MovieDetail,
    private val navigator: AppNavigator,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per navigator, so recompositions with the same navigator hand CastRow the
        // same click callback instance.
        val onPersonClick = remember(navigator) { { p: PersonRef, role: String -> navigator.navigate(personSearchRoute(p, role)) } }
        CastRow(directors = detail.directors, actors = detail.actors, onPerson = onPersonClick)
    }
}
