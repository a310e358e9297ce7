/*
 * Keeps the accepted envelope and the attempt time in volatile fields, so each write is visible
 * across threads but all values are lost when the process ends.
 */
package tv.weltavia.app.core.network.bootstrap

/**
 * 内存实现。
 */
class InMemoryBootstrapStore : BootstrapStore {
    @Volatile private var raw: String? = null
    @Volatile private var issuedAt: Long? = null
    @Volatile private var lastAttempt: Long = 0L

    override fun acceptedRaw(): String? = raw
    override fun acceptedIssuedAt(): Long? = issuedAt
    override fun saveAccepted(raw: String, issuedAt: Long) {
        this.raw = raw
        this.issuedAt = issuedAt
    }
    override fun lastAttemptAtMs(): Long = lastAttempt
    override fun setLastAttemptAtMs(ms: Long) {
        this.lastAttempt = ms
    }
}
