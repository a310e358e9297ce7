package tv.weltavia.app.core.data.startup

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository
import tv.weltavia.app.core.network.host.HostSelector

/**
 * Startup sequence: host probe, bootstrap refresh and site config.
 *
 * Sequence:
 *   1. [HostSelector.probe] -- picks a base URL.
 *   2. [BootstrapRepository.refresh] -- blocking when the probe found no
 *      host, in the background otherwise; a fresh `domains` list triggers
 *      a second probe.
 *   3. [SiteConfigRepository.refresh] + [AuthRepository.ensureDeviceLogin]
 *      in parallel.
 *
 * Returns a [Result] describing whether site info came from cache or was
 * freshly fetched, or [Result.Failure] when the refresh failed and no
 * cached site info exists.
 */
@Singleton
class AppStartup @Inject constructor(
    private val hostSelector: HostSelector,
    private val siteConfig: SiteConfigRepository,
    private val auth: AuthRepository,
    private val bootstrap: BootstrapRepository,
    @ApplicationScope private val appScope: CoroutineScope,
) {

    sealed interface Result {
        data class Ready(
            val siteInfo: SiteInfo,
            val fromCache: Boolean,
            val baseUrl: String,
        ) : Result
        data class Failure(val error: Throwable) : Result
    }

    suspend fun run(): Result = coroutineScope {
        // Step 1+2: probe, then bootstrap. With a probe winner the
        // bootstrap refresh runs detached in the application scope;
        // without one we wait for it.
        val probe = hostSelector.probe()
        if (probe.winner != null) {
            // Launched in appScope, so it outlives this coroutineScope and run() does not wait for
            // it. runCatching keeps a refresh failure from reaching the application scope.
            appScope.launch { runCatching { bootstrap.refresh(force = false) } }
        } else {
            // No reachable host: wait for a forced bootstrap refresh.
            val outcome = runCatching { bootstrap.refresh(force = true) }.getOrNull()
            // Fresh bootstrap may have surfaced other hosts; re-probe
            // so they are picked up.
            if (outcome is BootstrapRepository.Outcome.Updated &&
                outcome.config.domains.isNotEmpty()
            ) {
                // The new winner is not read here. baseUrl below is taken from
                // hostSelector.currentBaseUrl instead.
                hostSelector.probe()
            }
        }

        // Step 3: site info + device login fan-out. A device login
        // failure is ignored; only the site info result decides.
        val siteInfoJob = async { runCatching { siteConfig.refresh() } }
        // Each job is wrapped in runCatching, so a throw in one does not cancel the other or this
        // scope.
        val deviceJob = async { runCatching { auth.ensureDeviceLogin() } }

        // Awaited first so that run() returns only after the login attempt finishes. Its outcome
        // is discarded.
        deviceJob.await()
        val siteInfoResult = siteInfoJob.await()

        siteInfoResult.fold(
            onSuccess = { info ->
                Result.Ready(info, fromCache = false, baseUrl = hostSelector.currentBaseUrl)
            },
            onFailure = { err ->
                val cached = siteConfig.siteInfo.value
                if (cached != null) {
                    // Cached info lets startup continue. baseUrl is still the host chosen above.
                    Result.Ready(cached, fromCache = true, baseUrl = hostSelector.currentBaseUrl)
                } else {
                    // Only reached when the refresh failed and nothing is cached.
                    Result.Failure(err)
                }
            },
        )
    }
}
