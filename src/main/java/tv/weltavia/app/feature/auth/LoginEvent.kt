package tv.weltavia.app.feature.auth

/**
 * One-shot events from [LoginViewModel] to [LoginRoute].
 */
sealed interface LoginEvent {
    /** A message for the user: a rejected credential, the server's error or a network failure. */
    data class Toast(val message: String) : LoginEvent

    /** Login succeeded; the route closes and returns to where the user came from. */
    data object Success : LoginEvent
}
