/*
 * Drives a login screen. A state flow holds the form fields, the errors, the mode and a submitting
 * flag, and it starts from the current notice reason and any remembered account. One-shot outcomes
 * such as Success or a toast travel through a buffered channel as events. Both submit paths first
 * check the submitting flag, then validate or extract their input and hand a repository call to
 * launchLogin. launchLogin runs that call, then tracks it, clears the notice and emits Success, or
 * it turns known failures into toasts.
 */
package tv.weltavia.app.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.session.SessionStore
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.tracking.Tracker

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val auth: AuthRepository,
    private val sessionStore: SessionStore,
    private val notice: LoginNoticeCenter,
    private val tracker: Tracker,
) : ViewModel() {

    /**
     * initialState runs once while the object is built, so later changes to notice.reason do not
     * reach the state; only dismissNotice clears expireReason.
     */
    private val _state = MutableStateFlow(initialState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    /**
     * With receiveAsFlow, each event reaches only one collector, and the buffer lets trySend and
     * send succeed while no collector is active.
     */
    private val _events = Channel<LoginEvent>(Channel.BUFFERED)
    val events: Flow<LoginEvent> = _events.receiveAsFlow()

    private fun initialState(): LoginUiState {
        val reason = notice.reason.value
        val remembered = sessionStore.rememberedAccount()
        val base = LoginUiState(expireReason = reason)
        // A remembered "qr" account only switches the mode to Credential and leaves the fields
        // blank; an unknown type keeps the default state.
        return if (remembered == null) base
        else when (remembered.type) {
            "username" -> base.copy(
                username = remembered.account,
                password = remembered.password ?: "",
            )
            "qr" -> base.copy(mode = LoginMode.Credential)
            else -> base
        }
    }

    // ---- 事件入口 ----

    fun setMode(mode: LoginMode) = _state.update { it.copy(mode = mode) }
    /**
     * Trimming comes before the 32-character cap, so "  abc " becomes "abc"; validate later
     * rejects anything longer than 11 characters.
     */
    fun setUsername(v: String) = _state.update { it.copy(username = v.trim().take(32), usernameError = null) }
    fun setPassword(v: String) = _state.update { it.copy(password = v.take(32), passwordError = null) }
    fun setRemember(v: Boolean) = _state.update { it.copy(remember = v) }

    fun dismissNotice() {
        notice.clear()
        _state.update { it.copy(expireReason = null) }
    }

    /** 用户名密码登录。 */
    fun submitPassword() {
        // The login lambda captures the snapshot s, so edits made after submitting do not change
        // the request.
        val s = _state.value
        // Together with the flag set in launchLogin, this check drops repeated taps while a login
        // is in flight.
        if (s.submitting) return
        val (uErr, pErr) = validate(s.username, s.password)
        if (uErr != null || pErr != null) {
            _state.update { it.copy(usernameError = uErr, passwordError = pErr) }
            return
        }
        launchLogin("password") {
            auth.loginByUsername(s.username, s.password, s.remember)
        }
    }

    /** 凭证（扫码）登录。 */
    fun submitCredential(raw: String) {
        if (_state.value.submitting) return
        val credential = extractCredential(raw)
        if (credential == null) {
            _events.trySend(LoginEvent.Toast("未识别到有效的账号凭证"))
            return
        }
        launchLogin("qrcode") {
            // remember is read when the coroutine runs, not when submitCredential is called.
            auth.loginByQrcode(credential, _state.value.remember)
        }
    }

    private fun launchLogin(method: String, block: suspend () -> Unit) {
        // The flag is set before launch, so a second call on the same thread already sees
        // submitting as true.
        _state.update { it.copy(submitting = true) }
        viewModelScope.launch {
            try {
                block()
                tracker.track("login", mapOf("method" to method, "page_key" to PAGE_KEY))
                notice.clear()
                _events.send(LoginEvent.Success)
            } catch (e: ApiException) {
                _events.send(LoginEvent.Toast(e.message ?: "登录失败，请重试"))
            } catch (_: IOException) {
                _events.send(LoginEvent.Toast("网络连接失败，请检查网络后重试"))
            } finally {
                _state.update { it.copy(submitting = false) }
            }
        }
    }

    // ---- 纯函数 ----

    companion object {
        /** 埋点 page_key。 */
        const val PAGE_KEY = "login"

        /**
         * 表单校验。返回 (usernameError, passwordError)，null 表示通过。
         */
        fun validate(username: String, password: String): Pair<String?, String?> {
            val uErr = when {
                username.isEmpty() -> "请输入用户名"
                // Lengths count UTF-16 chars; "a" gives the 2-11 error, and "ab" passes.
                username.length !in 2..11 -> "用户名允许 2-11 位字符"
                else -> null
            }
            val pErr = when {
                password.isEmpty() -> "请输入密码"
                password.length !in 6..20 -> "密码允许 6-20 位字符"
                else -> null
            }
            return uErr to pErr
        }

        /**
         * 从输入中提取账号凭证：非 http(s) 输入去掉「我的 › 账号凭证」二维码的 `milli:` 前缀后作为凭证，
         * URL 则取参数 credential/qr/code 中第一个出现的值。
         */
        fun extractCredential(raw: String): String? {
            val source = raw.trim()
            // Input longer than 512 characters is rejected before any parsing.
            if (source.isEmpty() || source.length > 512) return null
            if (!source.startsWith("http://") && !source.startsWith("https://")) {
                // "milli:abc" gives "abc", while "milli:" alone gives null.
                return source.removePrefix("milli:").takeIf { it.isNotEmpty() }
            }
            val query = source.substringAfter('?', "").substringBefore('#')
            val candidate = query.split('&')
                .firstNotNullOfOrNull { pair ->
                    val key = pair.substringBefore('=')
                    // The first matching key wins even if its value is empty; that empty value
                    // then becomes null at the end, and later keys are not tried.
                    if (key == "credential" || key == "qr" || key == "code") {
                        // URLDecoder turns '+' into a space; a malformed % escape, which it
                        // refuses, gives no credential.
                        try {
                            URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                        } catch (_: IllegalArgumentException) {
                            // This return leaves extractCredential itself, because the lambda is
                            // inline.
                            return null
                        }
                    } else null
                }
                ?.trim()
            return candidate?.takeIf { it.isNotEmpty() }
        }
    }
}
