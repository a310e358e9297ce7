/*
 * Holds the main screen's shell state. mineBadge maps the unread count to whether it is above
 * zero. It is collected eagerly in viewModelScope, so it starts as false and keeps updating for as
 * long as the ViewModel lives. authEvents is the repository's flow, passed through unchanged.
 * onResume and onRoute forward to the unread provider and the crash recorder.
 */
package tv.weltavia.app

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import tv.weltavia.app.core.data.notification.UnreadCountProvider
import tv.weltavia.app.core.data.ops.CrashRecorder
import tv.weltavia.app.core.data.session.AuthEvent
import tv.weltavia.app.core.data.session.AuthRepository

/**
 * App 骨架的状态：「我的」Tab 未读点、全局登录事件；当前 route 记给崩溃报告。
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    auth: AuthRepository,
    private val unread: UnreadCountProvider,
    private val crashRecorder: CrashRecorder,
) : ViewModel() {
    /** 有未读消息时「我的」Tab 显示小点。 */
    val mineBadge: StateFlow<Boolean> = unread.count
        .map { it > 0 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** 会话事件（登录失效等），由骨架转成 Snackbar。 */
    val authEvents: SharedFlow<AuthEvent> = auth.events

    /** 回到前台：刷新未读数。 */
    fun onResume() {
        unread.refresh()
    }

    /** 当前页面 route，崩溃报告带上它。 */
    fun onRoute(route: String?) {
        // A null route is stored as is, replacing the previous one.
        crashRecorder.currentRoute = route
    }
}
