package tv.weltavia.app.core.data.startup

import java.security.NoSuchAlgorithmException
import tv.weltavia.app.core.model.SiteInfo

/**
 * Hook for modules that need to run work once site info is available.
 */
interface StartupExtension {
    /**
     * Declares the checked exception for Java callers. onReady may throw NoSuchAlgorithmException.
     */
    @Throws(NoSuchAlgorithmException::class)
    suspend fun onReady(siteInfo: SiteInfo)

    /** Ordering key. Defaults to 0. */
    val order: Int get() = 0
}
