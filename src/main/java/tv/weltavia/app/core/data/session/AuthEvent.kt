/*
 * Defines the authentication events: a login expiry carrying its reason, a login, and a logout.
 */
package tv.weltavia.app.core.data.session

/** 认证事件（经 SharedFlow 分发）。 */
public sealed interface AuthEvent {
    public data class LoginExpired(public val reason: ExpireReason) : AuthEvent

    public data object LoggedIn : AuthEvent

    public data object LoggedOut : AuthEvent
}
