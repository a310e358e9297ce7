package tv.weltavia.app.feature.detail

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Flow collector that mirrors the reactive login session into UI state
 *  and re-loads private state exactly when the viewer changes. */
internal class LoginStateCollector(
    private val viewModel: DetailViewModel,
) : FlowCollector<Pair<Boolean, String?>> {
    override suspend fun emit(value: Pair<Boolean, String?>) {
        val (loggedIn, uid) = value
        // Capture prior identity BEFORE updating, then re-load the viewer-dependent
        // private state exactly when identity changed.
        val wasLoggedIn = (viewModel._state.value.isLoggedIn != loggedIn)
        // Both flags mean "changed" and compare against state before the update below; read after
        // it, they would always be false.
        val wasUser = (viewModel._state.value.myUserId != uid)
        viewModel._state.update { it.copy(isLoggedIn = loggedIn, myUserId = uid) }
        // `or` evaluates both sides. A repeated pair changes nothing and skips the reload, and
        // nothing reloads while detail is null.
        if ((wasLoggedIn or wasUser) && viewModel._state.value.detail != null) {
            viewModel.loadPrivateState(false)
        }
    }
}
