package tv.weltavia.app.core.data.ops

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.serialization.Serializable

/**
 * Serializable error report describing a crash or error.
 *
 * [from] builds a report from a caught throwable, capping message/stack so a
 * pathological stack trace can never make the report too large.
 */
@Serializable
data class ErrorReport(
    val type: String = TYPE_JS_ERROR,
    val message: String,
    val stack: String? = null,
    val route: String? = null,
    val ua: String? = null,
    val userId: String? = null,
    /** ISO-8601 UTC with milliseconds, e.g. yyyy-MM-ddTHH:mm:ss.SSSZ */
    val timestamp: String,
    val context: Map<String, String> = emptyMap(),
) {
    companion object {
        const val TYPE_JS_ERROR = "js-error"
        const val MAX_MESSAGE = 2000
        const val MAX_STACK = 8000

        /**
         * A new formatter is built per call because SimpleDateFormat is not thread-safe. Locale.US
         * keeps digits ASCII. Example: now = 0 gives "1970-01-01T00:00:00.000Z".
         */
        fun isoNow(now: Long = System.currentTimeMillis()): String =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(now))

        /**
         * Build a bounded [ErrorReport] from a raw throwable. [context] is the
         * caller-supplied string→string map attached to the report.
         */
        fun from(
            throwable: Throwable,
            type: String = TYPE_JS_ERROR,
            route: String? = null,
            ua: String?,
            userId: String?,
            context: Map<String, String>,
            now: Long = System.currentTimeMillis(),
        ): ErrorReport {
            // The printed trace includes causes, so it can be long before the cap.
            val rawStack = StringWriter().also { sw ->
                throwable.printStackTrace(PrintWriter(sw))
            }.toString()
            val rawMessage = buildString {
                append(throwable.javaClass.name)
                append(": ")
                // A null message still yields "ClassName: " with the trailing separator.
                append(throwable.message ?: "")
            }
            // take() truncates by characters and keeps the head, so the top stack frames survive.
            // A blank userId is sent as null.
            return ErrorReport(
                type = type,
                message = rawMessage.take(MAX_MESSAGE),
                stack = rawStack.take(MAX_STACK),
                route = route?.take(500),
                ua = ua,
                userId = userId?.takeIf { it.isNotBlank() },
                timestamp = isoNow(now),
                context = context,
            )
        }
    }
}
