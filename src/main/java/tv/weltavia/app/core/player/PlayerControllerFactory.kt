package tv.weltavia.app.core.player

/**
 * Factory for creating [PlayerController] instances with a specific [PlaybackRetryPolicy].
 */
interface PlayerControllerFactory {
    /**
     * The policy is fixed at creation; PlayerController offers no way to change it later.
     */
    fun create(policy: PlaybackRetryPolicy): PlayerController
}
