/*
 * Declares the authentication facade: username/password or code login returning an AuthResult,
 * profile lookup, device login, logout and attribution recording. Current state is read from a
 * StateFlow, while one-off events arrive on a SharedFlow.
 */
package tv.weltavia.app.core.data.session

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.weltavia.app.core.model.AuthResult
import tv.weltavia.app.core.model.UserInfo

/**
 * 统一认证门面：对外暴露 [session] 状态与 [events] 事件流。
 */
public interface AuthRepository {
    public val session: StateFlow<Session>

    /** 用户名密码登录。 */
    public suspend fun loginByUsername(username: String, password: String, remember: Boolean = true): AuthResult

    /** 扫码/授权码登录。 */
    public suspend fun loginByQrcode(code: String, remember: Boolean = true): AuthResult

    /** 取当前用户资料。 */
    public suspend fun userInfo(): UserInfo

    public suspend fun ensureDeviceLogin(force: Boolean = false)

    public suspend fun logout()

    /** 记录推广参数。 */
    public fun setAttribution(channelCode: String?, shareCode: String?)

    /**
     * Being a SharedFlow, it has no current value to read, so collectors only see events emitted
     * while they collect.
     */
    public val events: SharedFlow<AuthEvent>
}
