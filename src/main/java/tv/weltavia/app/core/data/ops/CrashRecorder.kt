package tv.weltavia.app.core.data.ops

/**
 * Installs a JVM-wide [Thread.UncaughtExceptionHandler] that records any uncaught exception as an
 * [ErrorReport] onto the queue — then always delegates to the previously installed handler.
 */
class CrashRecorder(
    private val queue: ErrorReportQueue,
    private val ua: () -> String?,
    private val userId: () -> String?,
    private val context: () -> Map<String, String>,
) {
    /** Current route; when set, reports are typed `app:<route>` instead of `app`. */
    @Volatile var currentRoute: String? = null

    @Volatile private var installed = false

    /**
     * Installing twice would chain the handler to itself and record each crash twice.
     */
    @Synchronized
    fun install() {
        if (installed) return
        installed = true
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { record(error) }
            previous?.uncaughtException(thread, error)
        }
    }

    fun record(e: Throwable) {
        // Each supplier is guarded on its own, so one failing does not lose the others.
        queue.enqueue(
            // Best-effort throughout — a crash while the process is already dying gets what it can.
            ErrorReport.from(
                throwable = e,
                type = currentRoute?.let { "app:$it" } ?: "app",
                route = currentRoute,
                ua = runCatching { ua() }.getOrNull(),
                userId = runCatching { userId() }.getOrNull(),
                context = runCatching { context() }.getOrDefault(emptyMap()),
            ),
        )
    }
}
