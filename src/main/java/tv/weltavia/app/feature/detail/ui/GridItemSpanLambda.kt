package tv.weltavia.app.feature.detail.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import tv.weltavia.app.core.model.EpisodeRef

/** LazyVerticalGrid span provider: maps an item index to the span of the episode at that index. */
internal class GridItemSpanLambda(
    private val span: LazyGridItemSpanScope.(index: Int, item: EpisodeRef) -> GridItemSpan,
    private val items: List<EpisodeRef>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Runs span with the grid's scope as receiver, so span can read values like maxLineSpan; an
     * out-of-range index throws.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(index, items[index])
}
