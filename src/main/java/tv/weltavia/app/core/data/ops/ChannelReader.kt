package tv.weltavia.app.core.data.ops

/** ASCII alnum + `_-.`, trimmed, capped at 32; null when nothing usable remains. */
fun normalizeChannel(raw: String?): String? {
    // `&&` binds tighter than `||`, so the ASCII check applies only to letters and digits. For
    // example, " ab c-1 " becomes "abc-1".
    val s = raw?.trim()?.filter { it.isLetterOrDigit() && it.code < 128 || it == '_' || it == '-' || it == '.' }
        ?.take(32) ?: return null
    return s.ifEmpty { null }
}
