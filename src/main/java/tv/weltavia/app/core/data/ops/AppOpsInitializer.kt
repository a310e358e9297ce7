package tv.weltavia.app.core.data.ops

import javax.inject.Inject
import javax.inject.Singleton
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.data.session.SessionStore

/**
 * Everything that must run once at process start:
 *  1. install the [CrashRecorder] (global uncaught handler),
 *  2. resolve the build’s channel and write it into the auth layer when the session has none.
 */
@Singleton
class AppOpsInitializer @Inject constructor(
    private val crashRecorder: CrashRecorder,
    private val channelResolver: ChannelResolver,
    private val sessionStore: SessionStore,
    private val auth: AuthRepository,
) {
    /** The channel for this build (null if neither the session nor the APK provides one). */
    @Volatile
    var channel: String? = null
        private set

    fun onAppCreate() {
        // Installed first, so an uncaught failure during the rest of startup is still recorded.
        crashRecorder.install()
        // A channel already in the session wins, and the auth layer is not written again.
        // setAttribution runs only for a value freshly resolved from the APK.
        channel = if (sessionStore.snapshot().channelCode.isNotEmpty()) sessionStore.snapshot().channelCode
        else channelResolver.resolve()?.also { auth.setAttribution(it, null) }
    }
}
