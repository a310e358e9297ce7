/*
 * Implements Tracker by handing track and flush to a BatchTrackerEngine whose queue is persisted
 * to a per-site JSON file. The anonymous runtime gives the engine values read live on every call:
 * the endpoint resolved against the current host, the site key, user and device IDs from the auth
 * session, and the base context. start() must be called to run the engine; its first call also
 * hooks the process lifecycle so each move to the background increments backgroundEpoch and
 * triggers a flush.
 */
package tv.weltavia.app.core.tracking

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.session.SessionStore
import tv.weltavia.app.core.network.di.PlainHttpClient
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.tracking.engine.BatchTrackerEngine
import tv.weltavia.app.core.tracking.engine.TrackEndpoint
import tv.weltavia.app.core.tracking.engine.TrackRuntime

/**
 * TV tracker — wires the shared [BatchTrackerEngine] with TV's own
 * [TrackRuntime] and a file-backed [FileTrackStore].
 *
 * base_context: platform from [SiteConfig.deviceType], app_version from
 * [SiteConfig.versionName], channel from [SessionStore.snapshot], screen from
 * the device pixel size (Resources.getSystem().displayMetrics), plus language,
 * time zone, OS version and device model.
 */
@Singleton
class AppTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val site: SiteConfig,
    private val siteConfig: SiteConfigRepository,
    private val auth: AuthRepository,
    private val sessionStore: SessionStore,
    private val hostSelector: HostSelector,
    @PlainHttpClient client: OkHttpClient,
    @ApplicationScope private val scope: CoroutineScope,
) : Tracker {

    /** 进入后台时自增的 epoch */
    @Volatile var backgroundEpoch: Int = 0
        private set

    /**
     * Keeps the observer from being added twice, while engine.start() still runs on every start()
     * call.
     */
    private var lifecycleBound = false

    /**
     * Read once at construction, so a 1920x1080 panel yields "1920x1080" and later display changes
     * are not reflected.
     */
    private val screen: String = run {
        val d = Resources.getSystem().displayMetrics
        "${d.widthPixels}x${d.heightPixels}"
    }

    private val runtime = object : TrackRuntime {
        override fun endpoint(): TrackEndpoint {
            // Before site info has loaded the engine gets NotReady, which is distinct from
            // Disabled; Disabled is returned for a blank endpoint or one that does not form a
            // valid URL.
            val config = siteConfig.siteInfo.value ?: return TrackEndpoint.NotReady
            val endpoint = config.tracker?.endpoint?.trim().orEmpty()
            if (endpoint.isEmpty()) return TrackEndpoint.Disabled
            // Joined against whatever base URL the host selector reports at the moment of the
            // call.
            val url = resolveEndpoint(hostSelector.currentBaseUrl, endpoint)
                ?: return TrackEndpoint.Disabled
            return TrackEndpoint.Url(url)
        }

        // A missing or blank tracker site key falls back to the site's master key.
        override fun siteKey(): String =
            siteConfig.siteInfo.value?.tracker?.siteKey?.takeIf { it.isNotBlank() } ?: site.masterKey

        // Logged-out sessions report an empty uid even if a user ID is stored.
        override fun uid(): String {
            val session = auth.session.value
            return if (session.isLoggedIn) session.userId else ""
        }

        override fun deviceId(): String = auth.session.value.deviceId

        override fun baseContext(): Map<String, String> = mapOf(
            "platform" to site.deviceType,
            "app_version" to site.versionName,
            "channel" to sessionStore.snapshot().channelCode,
            "screen" to screen,
            "lang" to Locale.getDefault().toLanguageTag(),
            "" to TimeZone.getDefault().id,
            "os_version" to Build.VERSION.RELEASE.orEmpty(),
            "device_model" to Build.MODEL.orEmpty(),
        )
    }

    /**
     * The site ID in the file name gives each site its own queue file. A logger is passed only
     * when site.debug is true, and null otherwise.
     */
    private val engine = BatchTrackerEngine(
        runtime = runtime,
        client = client,
        store = FileTrackStore(File(context.filesDir, "cb_track_queue_${site.siteId}.json")),
        scope = scope,
        logger = site.debug.takeIf { it }?.let { { message: String -> Log.d("CbApi", message) } },
    )

    /**
     * Starts the engine and, on the first call only, observes the process
     * lifecycle: going to background bumps [backgroundEpoch] and flushes.
     */
    fun start() {
        engine.start()
        if (lifecycleBound) return
        lifecycleBound = true
        // addObserver is called on the main thread, which the lifecycle library requires.
        scope.launch {
            withContext(Dispatchers.Main) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onStop(owner: LifecycleOwner) {
                        // onStop here means the whole process went to the background. The flush
                        // runs in its own coroutine, and runCatching keeps a failed flush from
                        // surfacing.
                        backgroundEpoch++
                        scope.launch { runCatching { engine.flush() } }
                    }
                })
            }
        }
    }

    override fun track(event: String, payload: Map<String, Any?>) = engine.track(event, payload)

    override suspend fun flush() {
        engine.flush()
    }

    companion object {
        /**
         * Absolute http(s) endpoints are used as given; anything else is joined
         * onto [base]. Returns null when the result is not a valid URL.
         */
        fun resolveEndpoint(base: String, endpoint: String): String? =
            if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
                endpoint.toHttpUrlOrNull()?.toString()
            } else {
                "${base.trimEnd('/')}/${endpoint.trimStart('/')}".toHttpUrlOrNull()?.toString()
            }
    }
}
