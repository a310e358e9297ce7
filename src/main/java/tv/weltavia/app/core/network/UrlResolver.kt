package tv.weltavia.app.core.network

/**
 * Resolves an image/media path or full URL to an absolute one.
 */
interface UrlResolver {
    /**
     * Callers may pass either a relative path or an absolute URL, so implementations must accept
     * both.
     */
    fun resolve(pathOrUrl: String): String
}
