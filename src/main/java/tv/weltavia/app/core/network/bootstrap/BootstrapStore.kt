/*
 * Defines persistence for the last accepted signed envelope, its issuedAt and the last attempt
 * time.
 */
package tv.weltavia.app.core.network.bootstrap

/**
 * 持久化"上次接受的信封 + 上次尝试时间"。
 */
interface BootstrapStore {
    fun acceptedRaw(): String?
    fun acceptedIssuedAt(): Long?
    fun lastAttemptAtMs(): Long
    fun saveAccepted(raw: String, issuedAt: Long)
    fun setLastAttemptAtMs(ms: Long)
}
