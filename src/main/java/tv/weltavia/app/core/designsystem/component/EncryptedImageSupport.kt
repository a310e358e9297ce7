package tv.weltavia.app.core.designsystem.component

/**
 * Source of an image that may be encrypted; [imageKey] returns its key.
 */
interface EncryptedImageSupport {
    fun imageKey(): String

    companion object {
        /** True when the URL's path, without query or fragment, ends in `.bnc`. */
        fun isEncryptedImageUrl(url: String): Boolean {
            // Query and fragment are stripped first, so "a.bnc?w=300" matches, but ".bnc"
            // appearing only in the query does not.
            val path = url.substringBefore('?').substringBefore('#')
            return path.endsWith(".bnc", ignoreCase = true)
        }
    }
}
