package tv.weltavia.app.core.network

/**
 * Bridges the interceptors to the auth session.
 */
interface AuthSessionBridge {
    /** Current session token. */
    fun authToken(): String?

    /** Device id sent with requests. */
    fun deviceId(): String

    /**
     * Handle a business errorCode-2002 response. Returns true when the request may be retried.
     * @param sentToken the token the failed request carried.
     */
    fun recoverFromTokenExpired(sentToken: String?): Boolean

    /** Called when recovery is exhausted. */
    fun onReloginExhausted()
}
