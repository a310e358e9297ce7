package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.EpisodeRef

/** Stable click handler for an episode in the episode row; forwards the episode to [onSelect]. */
internal class EpisodeRowSelectAction(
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
