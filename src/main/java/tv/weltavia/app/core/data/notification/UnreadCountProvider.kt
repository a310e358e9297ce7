package tv.weltavia.app.core.data.notification

import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.data.repository.NotificationRepository
import tv.weltavia.app.core.data.session.AuthRepository

/**
 * 未读消息数：首页、我的与底部导航的角标共用一份。
 * 登录态下取 notification/list 的 unread；未登录为 0。登录、登出、登录失效后自动刷新。
 */
@Singleton
class UnreadCountProvider @Inject constructor(
    private val notifications: NotificationRepository,
    private val auth: AuthRepository,
    @ApplicationScope private val scope: CoroutineScope,
) {
    private val _count = MutableStateFlow(0)

    /** 当前未读数。 */
    val count: StateFlow<Int> = _count.asStateFlow()

    init {
        scope.launch { auth.events.collect { refresh() } }
    }

    /** 重新拉取未读数（在 application scope 里异步执行）。 */
    fun refresh() {
        scope.launch {
            if (!auth.session.value.isLoggedIn) {
                _count.value = 0
                return@launch
            }
            try {
                _count.value = notifications.list(page = 1, pageSize = 1, status = "unread").unread
            } catch (_: IOException) {
                // 网络或接口失败：保留旧值，下次刷新再取。
            }
        }
    }
}
