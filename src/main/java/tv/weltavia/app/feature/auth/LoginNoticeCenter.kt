/*
 * Keeps the current login-expiry reason as observable state, driven by auth events collected for
 * the application scope's lifetime, and cleared on login, logout or clear().
 */
package tv.weltavia.app.feature.auth

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.data.session.AuthEvent
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.session.ExpireReason

/**
 * 登录过期提示中心：订阅 [AuthRepository.events]，把「登录已过期」事件转成
 * 可观察状态。
 */
@Singleton
class LoginNoticeCenter @Inject constructor(
    auth: AuthRepository,
    @ApplicationScope scope: CoroutineScope,
) {
    /**
     * Holds only the latest reason, so a new LoginExpired replaces any earlier one.
     */
    private val _reason = MutableStateFlow<ExpireReason?>(null)
    /** 当前的过期原因；无则为 null。 */
    val reason: StateFlow<ExpireReason?> = _reason.asStateFlow()

    init {
        // UNDISPATCHED runs the collector at once on the constructing thread up to its first
        // suspension, so collection of events begins before construction returns.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            auth.events.collect { ev ->
                when (ev) {
                    is AuthEvent.LoginExpired -> _reason.value = ev.reason
                    // 登录或登出后清掉提示
                    AuthEvent.LoggedIn, AuthEvent.LoggedOut -> _reason.value = null
                }
            }
        }
    }

    /** 清除当前提示。 */
    fun clear() { _reason.value = null }
}
