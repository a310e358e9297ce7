/*
 * Stores the accepted envelope, its issuedAt and the last attempt time in a private
 * SharedPreferences file whose name includes the site id.
 */
package tv.weltavia.app.core.network.bootstrap

import android.content.Context
import android.content.SharedPreferences

/**
 * 默认实现：SharedPreferences。按站点用独立 namespace 隔离
 * （防多站点误读彼此的记录）。
 */
class SharedPrefsBootstrapStore(
    context: Context,
    siteId: String,
) : BootstrapStore {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("cb_bootstrap_$siteId", Context.MODE_PRIVATE)

    override fun acceptedRaw(): String? = prefs.getString(KEY_RAW, null)
    /**
     * A missing key reads as 0 and maps to null, and a saved issuedAt of 0 or below also reads
     * back as null.
     */
    override fun acceptedIssuedAt(): Long? =
        prefs.getLong(KEY_ISSUED_AT, 0L).takeIf { it > 0 }
    override fun saveAccepted(raw: String, issuedAt: Long) {
        // Both values go through one editor, so they are stored together; apply writes to disk
        // asynchronously.
        prefs.edit()
            .putString(KEY_RAW, raw)
            .putLong(KEY_ISSUED_AT, issuedAt)
            .apply()
    }
    /**
     * An unset key reads as 0, meaning no attempt is recorded yet.
     */
    override fun lastAttemptAtMs(): Long = prefs.getLong(KEY_LAST_ATTEMPT, 0L)
    override fun setLastAttemptAtMs(ms: Long) = prefs.edit().putLong(KEY_LAST_ATTEMPT, ms).apply()

    private companion object {
        const val KEY_RAW = "accepted_raw"
        const val KEY_ISSUED_AT = "accepted_issued_at"
        const val KEY_LAST_ATTEMPT = "last_attempt_ms"
    }
}
