/*
 * Keeps the app's login session: credentials are read and written through SessionStore, auth calls
 * go to AuthApi, and changes are broadcast as AuthEvent. The suspend login methods take a
 * coroutine Mutex and call the API directly. The network-layer bridge methods block instead: they
 * hold a JVM monitor and run Retrofit Calls synchronously. Every login result is written by
 * applyAuth, and every forced drop to device state goes through expireToDevice. Automatic relogin
 * is limited by a sliding window of timestamps, which the explicit login methods reset.
 */
package tv.weltavia.app.core.data.session

import dagger.Lazy
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.Call
import tv.weltavia.app.core.model.AuthResult
import tv.weltavia.app.core.model.LoginDeviceRequest
import tv.weltavia.app.core.model.LoginQrcodeRequest
import tv.weltavia.app.core.model.LoginUsernameRequest
import tv.weltavia.app.core.model.UserInfo
import tv.weltavia.app.core.model.composeAuthToken
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.AuthSessionBridge
import tv.weltavia.app.core.network.api.AuthApi

/**
 * 会话管理：凭据经 [SessionStore] 持久化，执行 auth 调用维持会话，并广播 [AuthEvent]。
 * 同时向网络层同步提供令牌与设备号。
 */
@Singleton
class SessionManager(
    private val store: SessionStore,
    private val authApi: Lazy<AuthApi>,
    private val clock: () -> Long,
) : AuthRepository, AuthSessionBridge {

    /** 注入用构造：时钟取单调时基（毫秒）。 */
    @Inject
    constructor(store: SessionStore, authApi: Lazy<AuthApi>) :
        this(store, authApi, clock = { System.nanoTime() / 1_000_000 })

    /**
     * A JVM monitor rather than loginMutex, because the bridge callbacks are blocking functions
     * and cannot suspend; it also guards reloginTimes.
     */
    private val reloginLock = Any()
    /**
     * Timestamps come from clock in milliseconds, oldest first, so pruning only ever looks at the
     * head.
     */
    private val reloginTimes = ArrayDeque<Long>() // 最近若干次自动重新登录的时刻

    /** ensureDeviceLogin / loginByUsername / loginByQrcode / logout 共用的互斥锁。 */
    private val loginMutex = Mutex()

    /** AuthEvent 广播：replay=0、额外缓冲 8；无订阅者时静默丢弃。 */
    private val _events = MutableSharedFlow<AuthEvent>(replay = 0, extraBufferCapacity = 8)

    /**
     * A read-only view, so only this class can emit.
     */
    override val events: SharedFlow<AuthEvent> = _events.asSharedFlow()

    /** 由存储态映射出的会话视图。 */
    override val session: StateFlow<Session> = store.state
        .mapState { it.toSession() }

    // region 网关同步查询（AuthSessionBridge）

    /** 由令牌与用户号拼出的鉴权令牌。 */
    override fun authToken(): String {
        val s = store.snapshot()
        // The network layer compares this exact composed string with the one it sent, in
        // recoverFromTokenExpired.
        return composeAuthToken(token = s.token, userId = s.userId)
    }

    /** 当前存储的设备号。 */
    override fun deviceId(): String = store.snapshot().deviceId

    // endregion

    // region 令牌失效处理

    /**
     * 服务端报告令牌失效时调用，在 [reloginLock] 内裁决。
     * 令牌已被轮换且处于登录态→true；否则对用户令牌（`U_` 前缀）尝试用记住的账号重新登录，
     * 成功→true；无记住的账号、超过窗口内重登次数、凭据被拒或网络失败→false。
     */
    override fun recoverFromTokenExpired(sentToken: String?): Boolean = synchronized(reloginLock) {
        val s = store.snapshot()
        val nowToken = composeAuthToken(token = s.token, userId = s.userId)
        // The request used an older token than the one now stored, so another caller already
        // rotated it and a plain retry with the new token should succeed.
        if (nowToken != sentToken && s.hasLogin && nowToken.isNotEmpty()) {
            return@synchronized true // 令牌已被并发轮换且有登录态：重试即可
        }
        // 只有用户令牌才尝试重新登录。
        if (sentToken == null || !sentToken.startsWith("U_")) return@synchronized false
        // With no remembered account there is nothing to relogin with, so the session drops to
        // device state.
        val account = store.rememberedAccount()
            ?: run {
                expireToDevice(ExpireReason.NoRememberedAccount)
                return@synchronized false
            }
        // 滑动窗口内的重登次数达到上限即视为被其他设备顶号
        val now = clock()
        // With MAX_RELOGINS_IN_WINDOW = 2 and a 600_000 ms window: after relogins at 0 and
        // 100_000, a third at 300_000 finds two entries and fails; at 700_000 the entry at 0 is
        // pruned (700_000 - 0 > 600_000), one remains, and the relogin is allowed.
        while (reloginTimes.isNotEmpty() && now - reloginTimes.first() > RELOGIN_WINDOW_MS) {
            reloginTimes.removeFirst()
        }
        if (reloginTimes.size >= MAX_RELOGINS_IN_WINDOW) {
            expireToDevice(ExpireReason.KickedByOtherDevice)
            return@synchronized false
        }
        // Recorded before the call, so failed attempts also count toward the limit.
        reloginTimes.addLast(now)
        try {
            // Runs while reloginLock is held, so other callers that hit an expired token wait
            // here. When they get the lock, they see the rotated token at the first check and
            // return true without another relogin.
            applyAuth(execute(reloginCall(account, s)), markLoggedIn = true)
            true
        } catch (err: ApiException) {
            // 凭据被服务端拒绝：清除记住的账号并退回设备态
            store.setRememberedAccount(null)
            // execute also throws ApiException for an empty or non-2xx body, so that case clears
            // the remembered account too.
            expireToDevice(ExpireReason.CredentialRejected)
            false
        } catch (err: IOException) {
            // Nothing is cleared, so a later expiry can try again within the window.
            false // 网络等瞬时错误：不清除凭据
        }
    }

    /** 重新登录次数用尽：仍处于登录态时退回设备态。 */
    override fun onReloginExhausted() {
        synchronized(reloginLock) {
            val s = store.snapshot()
            // Without a login there is nothing to expire and no event to send.
            if (!s.hasLogin) return
            expireToDevice(ExpireReason.KickedByOtherDevice)
        }
    }

    // endregion

    // region 私有原语

    /** 按记住的账号类型构造重新登录调用（扫码走 loginQrcode，其余走 loginUsername）。 */
    private fun reloginCall(account: RememberedAccount, s: StoredSession) = when (account.type) {
        "qr" -> authApi.get().loginQrcodeCall(
            LoginQrcodeRequest(
                code = account.account,
                channelCode = s.channelCode.ifEmpty { null },
                shareCode = s.shareCode.ifEmpty { null },
            ),
        )
        else -> authApi.get().loginUsernameCall(
            LoginUsernameRequest(
                username = account.account,
                password = account.password.orEmpty(),
                channelCode = s.channelCode.ifEmpty { null },
                shareCode = s.shareCode.ifEmpty { null },
            ),
        )
    }

    /**
     * 清除身份态后尝试设备登录（失败忽略）；原先处于登录态时广播 LoginExpired。
     */
    private fun expireToDevice(reason: ExpireReason) {
        // Captured before clearing, so LoginExpired is emitted only on the transition out of a
        // login, not on repeated calls.
        val wasLoggedIn = store.snapshot().hasLogin
        store.update { it.copy(token = "", userId = "", hasLogin = false, nickname = "", username = "", avatar = null, isVip = false) } // 清除身份态
        // 设备登录，失败忽略
        runCatching {
            // Snapshot taken after the update so channel and share codes are still present; only
            // identity fields were cleared.
            val snap = store.snapshot()
            // Any failure is swallowed, which leaves the session with an empty token until
            // something calls ensureDeviceLogin.
            execute(
                authApi.get().loginDeviceCall(
                    LoginDeviceRequest(
                        channelCode = snap.channelCode.ifEmpty { null },
                        shareCode = snap.shareCode.ifEmpty { null },
                    ),
                ),
            )
        }.onSuccess { applyAuth(it, markLoggedIn = false) }
        if (wasLoggedIn) _events.tryEmit(AuthEvent.LoginExpired(reason))
    }

    /** 同步执行调用；响应体为空时抛协议错误。 */
    private fun <T : Any> execute(call: Call<T>): T {
        // A blocking Retrofit call, used because these paths run inside synchronous bridge
        // methods.
        val response = call.execute()
        // Retrofit returns a null body for non-2xx responses too, so both cases reach callers as
        // ApiException and not as a null.
        return response.body() ?: throw ApiException(
            message = "空响应",
            kind = ApiException.Kind.Protocol,
            httpStatus = response.code(),
        )
    }

    /** 把登录结果写入会话。 */
    private fun applyAuth(r: AuthResult, markLoggedIn: Boolean) =
        store.update {
            // markLoggedIn separates a user login (true) from a device login (false) that keeps
            // the same fields.
            it.copy(
                token = r.token,
                userId = r.userId,
                hasLogin = markLoggedIn,
                nickname = r.nickname,
                username = r.username,
                avatar = r.headico?.takeIf { h -> h.isNotBlank() },
                isVip = r.isVip,
            )
        }

    /**
     * The third value is true only when hasLogin is set and the token has the user prefix "U_";
     * the fourth is true for any non-empty token, device tokens included.
     */
    private fun StoredSession.toSession(): Session = Session(
        deviceId,
        userId,
        hasLogin && token.startsWith("U_"),
        token.isNotEmpty(),
        nickname,
        username,
        avatar,
        isVip,
    )

    // endregion

    // region AuthRepository

    /**
     * 设备登录：force 为 false 且已有令牌时不做事；否则调用 loginDevice。
     * 登录态被服务端取消时写入结果并广播 LoginExpired；未登录时写入结果；其余情况不改会话。
     */
    override suspend fun ensureDeviceLogin(force: Boolean) {
        loginMutex.withLock {
            // Without force, any existing token, device or user, makes this a no-op.
            if (!force && store.snapshot().token.isNotEmpty()) return
            val reason = store.snapshot()
            val result = authApi.get().loginDevice(
                LoginDeviceRequest(
                    channelCode = reason.channelCode.ifEmpty { null },
                    shareCode = reason.shareCode.ifEmpty { null },
                ),
            )
            // If the snapshot and the result are both logged in, the current user session is left
            // as is and the result is discarded.
            when {
                // The server answered a device login by dropping the user's login, so the session
                // is overwritten and listeners are told.
                reason.hasLogin && !result.hasLogin -> {
                    applyAuth(result, markLoggedIn = false)
                    _events.tryEmit(AuthEvent.LoginExpired(ExpireReason.ServerReported))
                }
                !reason.hasLogin -> applyAuth(result, markLoggedIn = false)
            }
        }
    }

    /** 账号密码登录；remember 为 true 时记住账号；成功后广播 LoggedIn。 */
    override suspend fun loginByUsername(username: String, password: String, remember: Boolean): AuthResult =
        loginMutex.withLock {
            val reason = store.snapshot()
            val result = authApi.get().loginUsername(
                LoginUsernameRequest(
                    username = username,
                    password = password,
                    channelCode = reason.channelCode.ifEmpty { null },
                    shareCode = reason.shareCode.ifEmpty { null },
                ),
            )
            applyAuth(result, markLoggedIn = true)
            // A manual login resets the automatic relogin budget; the deque is shared with the
            // blocking path, so it is cleared under that path's lock.
            synchronized(reloginLock) { reloginTimes.clear() }
            // The password is stored so that reloginCall can replay it; remember = false erases
            // any earlier account.
            store.setRememberedAccount(if (remember) RememberedAccount("username", username, password) else null)
            _events.tryEmit(AuthEvent.LoggedIn)
            result
        }

    /** 扫码登录：同 loginByUsername，记住的账号类型为 "qr"。 */
    override suspend fun loginByQrcode(code: String, remember: Boolean): AuthResult =
        loginMutex.withLock {
            val reason = store.snapshot()
            val result = authApi.get().loginQrcode(
                LoginQrcodeRequest(
                    code = code,
                    channelCode = reason.channelCode.ifEmpty { null },
                    shareCode = reason.shareCode.ifEmpty { null },
                ),
            )
            applyAuth(result, markLoggedIn = true)
            synchronized(reloginLock) { reloginTimes.clear() }
            store.setRememberedAccount(if (remember) RememberedAccount("qr", code) else null)
            _events.tryEmit(AuthEvent.LoggedIn)
            result
        }

    /**
     * 登出：通知服务端（失败忽略），清除记住的账号与身份态，广播 LoggedOut，再尝试设备登录（失败忽略）。
     */
    override suspend fun logout() {
        // Called outside the lock and with failure ignored, so local logout goes ahead even when
        // offline.
        runCatching { authApi.get().logout() }
        loginMutex.withLock {
            store.setRememberedAccount(null)
            store.update { it.copy(token = "", userId = "", hasLogin = false, nickname = "", username = "", avatar = null, isVip = false) }
        }
        _events.tryEmit(AuthEvent.LoggedOut)
        // Called after leaving loginMutex because the coroutine Mutex is not reentrant. The token
        // was just cleared, so the non-forced check passes and a device login is attempted.
        runCatching { ensureDeviceLogin() }
    }

    /**
     * 拉取用户信息并更新会话；返回的空昵称、空用户名与空白头像不覆盖现值。
     */
    override suspend fun userInfo(): UserInfo {
        val r = authApi.get().userInfo()
        // isVip is always replaced, while an empty nickname or username, or a blank avatar, keeps
        // the stored value.
        store.update { s ->
            s.copy(
                nickname = r.nickname.ifEmpty { s.nickname },
                username = r.username.ifEmpty { s.username },
                avatar = r.headico?.takeIf { it.isNotBlank() } ?: s.avatar,
                isVip = r.isVip,
            )
        }
        return r
    }

    /** 记录渠道码与分享码：只在存储值为空时写入，null 记为空串。 */
    override fun setAttribution(channelCode: String?, shareCode: String?) {
        // The first non-empty value wins: with an empty store, "abc" is saved, and a later "xyz"
        // is ignored.
        store.update {
            it.copy(
                channelCode = it.channelCode.ifEmpty { channelCode ?: "" },
                shareCode = it.shareCode.ifEmpty { shareCode ?: "" },
            )
        }
    }

    // endregion

    companion object {
        /** 单窗口内允许的最大重新登录次数。 */
        const val MAX_RELOGINS_IN_WINDOW = 2

        /** 重新登录计次的滑动窗口（毫秒）。 */
        const val RELOGIN_WINDOW_MS = 600_000L
    }
}
