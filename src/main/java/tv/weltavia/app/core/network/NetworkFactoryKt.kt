@file:JvmName("NetworkFactoryKt")

package tv.weltavia.app.core.network

/**
 * Keeps only printable ASCII characters (0x20..0x7E), so the result is safe as a header value.
 */
fun String.headerSafe(): String =
    filter { ch -> ch >= ' ' && ch < '\u007f' }
