package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.EpisodeRef

/** Stable cell-click handler for [GridItemContent]; forwards the clicked episode to [onSelect]. */
internal class EpisodeSelectAction(
    private val onSelect: (EpisodeRef) -> Unit,
    private val ep: EpisodeRef,
) : () -> Unit {

    /**
     * Passes the episode captured when this action was built, not a later one.
     */
    override fun invoke() {
        onSelect(ep)
    }
}
