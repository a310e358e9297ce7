/*
 * Cold flow that turns each upstream Session into an (isLoggedIn, userId) pair.
 */
package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.data.session.Session

/** Session pair-projection over the raw session stream. */
internal class SessionPairFlow(
    private val upstream: Flow<Session>,
) : Flow<Pair<Boolean, String?>> {
    /**
     * Each collect restarts upstream and wraps the caller's collector in a SessionPairCollector.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Boolean, String?>>) {
        upstream.collect(
            SessionPairCollector(collector),
        )
    }
}
