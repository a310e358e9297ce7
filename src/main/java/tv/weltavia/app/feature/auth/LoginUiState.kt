/*
 * Immutable state of the login form; defaults give a fresh password-mode form with empty fields,
 * remember enabled, no errors and nothing submitting.
 */
package tv.weltavia.app.feature.auth

import tv.weltavia.app.core.data.session.ExpireReason

data class LoginUiState(
    val mode: LoginMode = LoginMode.Password,
    val username: String = "",
    val password: String = "",
    val remember: Boolean = true,
    val usernameError: String? = null,
    val passwordError: String? = null,
    val submitting: Boolean = false,
    /** 登录过期原因；无则为 null。 */
    val expireReason: ExpireReason? = null,
)
