package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.FlowCollector
import tv.weltavia.app.core.data.session.Session

/** Maps each session to its (isLoggedIn, userId) pair for the downstream collector. */
internal class SessionPairCollector(
    private val downstream: FlowCollector<Pair<Boolean, String?>>,
) : FlowCollector<Session> {
    override suspend fun emit(value: Session) {
        // Every session is forwarded, unchanged pairs included; LoginStateCollector skips the
        // reload for those.
        downstream.emit(
            Pair(value.isLoggedIn, value.userId),
        )
    }
}
