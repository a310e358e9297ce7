package tv.weltavia.app.feature.detail.logic

/** Seconds -> "H:MM:SS" (if hours) or "M:SS". Clamps negatives to 0. */
internal fun formatTime(totalSec: Long): String {
    val s = totalSec.coerceAtLeast(0)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    // 3725 gives "1:02:05"; 65 gives "1:05".
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%d:%02d".format(m, sec)
}
