/*
 * Turns raw "mine" page API values into display text. It maps complaint kind and status codes to
 * Chinese labels and parses timestamp strings by trying a fixed list of patterns. parseTime feeds
 * both the absolute dateTime and the relative time formatters. Progress helpers turn WatchInfo
 * seconds into clock text and a 0..1 ratio, which continueWatching uses to keep only started,
 * unfinished history.
 */
package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.HistoryCard
import tv.weltavia.app.core.model.WatchInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * "我的"页的纯格式化工具：投诉状态/类型的中文标签、时间、继续观看判定。
 */
object MineFormat {

  /** 观看进度达到此比例（95%）视为"已看完"，退出"继续观看"。 */
  const val FINISHED_PCT = 0.95f

  /**
   * A null or unrecognised kind falls back to the generic feedback label.
   */
  fun complaintKindLabel(kind: String?): String =
    when (kind) {
      "complaint" -> "投诉"
      "request" -> "求片"
      else -> "反馈"
    }

  /**
   * An unknown status is shown as its raw code, and a null status becomes an empty string.
   */
  fun complaintStatusLabel(status: String?): String =
    when (status) {
      "open" -> "待处理"
      "processing" -> "处理中"
      "resolved" -> "已解决"
      "rejected" -> "未采纳"
      else -> status ?: ""
    }

  /** 依次尝试几种 ISO / 常见日期格式解析为 epoch ms，失败返回 null。 */
  fun parseTime(text: String?): Long? {
    val s = text?.trim().orEmpty()
    if (s.isEmpty()) return null
    val patterns = listOf(
      "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
      "yyyy-MM-dd'T'HH:mm:ssXXX",
      "yyyy-MM-dd'T'HH:mm:ss.SSS",
      "yyyy-MM-dd'T'HH:mm:ss",
      "yyyy-MM-dd HH:mm:ss",
    )
    // A trailing Z is rewritten as +00:00 so the XXX patterns read it as UTC.
    val withOffset = s.replace(Regex("Z$"), "+00:00")
    for (p in patterns) {
      val fmt = SimpleDateFormat(p, Locale.US).apply {
        isLenient = false
        // Patterns without an offset are read in the device's default time zone.
        if ('X' !in p) timeZone = TimeZone.getDefault()
      }
      try {
        // Patterns are tried most specific first. parse(String) need not consume the whole input,
        // so trying a shorter pattern first could silently drop the milliseconds or the offset.
        return fmt.parse(withOffset)!!.time
      } catch (_: Throwable) {
        // try next
      }
    }
    return null
  }

  fun dateTime(text: String?): String {
    // Unparseable text is returned unchanged.
    val ms = parseTime(text) ?: return text.orEmpty()
    return SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(ms))
  }

  fun relative(text: String?, now: Long = System.currentTimeMillis()): String {
    val ms = parseTime(text) ?: return text.orEmpty()
    // A future time gives a negative diff and shows as "刚刚". For example, 90 minutes is 5,400,000
    // ms, and 5,400,000 / 3,600,000 = 1 gives "1 小时前". From 24 to 48 hours shows "昨天" whatever the
    // calendar day.
    val diff = now - ms
    return when {
      diff < 60_000L -> "刚刚"
      diff < 60 * 60_000L -> "${diff / 60_000} 分钟前"
      diff < 24 * 60 * 60_000L -> "${diff / (60 * 60_000)} 小时前"
      diff < 48 * 60 * 60_000L -> "昨天"
      // Past 48 hours, a time in the same year drops the year, and one in another year keeps it.
      SimpleDateFormat("yyyy", Locale.US).format(Date(ms)) == SimpleDateFormat("yyyy", Locale.US).format(Date(now)) ->
        SimpleDateFormat("M-d", Locale.US).format(Date(ms))
      else -> SimpleDateFormat("yyyy-M-d", Locale.US).format(Date(ms))
    }
  }

  /** 进度秒数 → 1:02:30 / 02:30。负值按 0。 */
  fun clock(seconds: Int): String {
    val s = seconds.coerceAtLeast(0)
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    // For example, 3750 gives "1:02:30" and 150 gives "02:30".
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
  }

  /** 进度 0..1；无 duration 或 duration <= 0 返回 null。 */
  fun progress(watch: WatchInfo): Float? {
    val d = watch.durationSeconds ?: return null
    if (d <= 0) return null
    // For example, 570 of 600 seconds gives 0.95. continueWatching treats that as finished, since
    // it keeps only ratios below FINISHED_PCT.
    return (watch.progressSeconds / d.toFloat()).coerceIn(0f, 1f)
  }

  fun watchLabel(watch: WatchInfo): String {
    val parts = listOfNotNull(
      watch.episodeName?.takeIf { it.isNotBlank() },
      if (watch.progressSeconds > 0) clock(watch.progressSeconds) else null,
    )
    // For example, episode "E3" at 150 seconds gives "看到 E3 02:30".
    return if (parts.isEmpty()) "继续观看" else "看到 ${parts.joinToString(" ")}"
  }

  /** 有进度且（无 duration 或 进度 < 95%）= 未看完 = 继续观看。 */
  fun continueWatching(history: List<HistoryCard>): List<HistoryCard> =
    history.filter { h ->
      h.watch.progressSeconds > 0 &&
        (progress(h.watch) == null || progress(h.watch)!! < FINISHED_PCT)
    }
}
