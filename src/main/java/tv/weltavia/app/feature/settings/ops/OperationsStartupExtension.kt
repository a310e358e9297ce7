package tv.weltavia.app.feature.settings.ops

import android.content.Context
import coil3.SingletonImageLoader
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.data.ops.ErrorReportUploader
import tv.weltavia.app.core.data.ops.LayerPolicy
import tv.weltavia.app.core.data.ops.SiteNotices
import tv.weltavia.app.core.data.ops.SplashAd
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.UpdateDecision
import tv.weltavia.app.feature.settings.update.AppUpdateManager

/**
 * Startup-phase client for the operations layers (errors / splash / notices / update).
 *
 * In order:
 * 1. Flush queued error reports in the background.
 * 2. Update decision. A forced update enqueues a force overlay and skips the splash and notice
 *    selection entirely.
 * 3. Otherwise enqueue at most one splash (only if the splash policy allows it and its image
 *    preloads within [SPLASH_PRELOAD_MS]) and one notice set (only if the notice policy allows
 *    its signature).
 */
class OperationsStartupExtension @Inject constructor(
  @ApplicationContext private val context: Context,
  @ApplicationScope private val scope: CoroutineScope,
  private val uploader: ErrorReportUploader,
  private val updates: AppUpdateManager,
  private val policy: LayerPolicy,
  private val overlays: OpsOverlayCoordinator,
) : StartupExtension {

  override val order: Int
    get() = 100

  override suspend fun onReady(siteInfo: SiteInfo) {
    // Runs on the application scope so startup never waits on the upload; runCatching keeps a
    // failed flush from reaching that scope.
    scope.launch { runCatching { uploader.flush() } } // fire-and-forget

    when (val decision = updates.decide(siteInfo)) {
      is UpdateDecision.Force -> {
        overlays.enqueue(OpsOverlay.Update(decision.info, true))
        // Returning here means neither the splash nor the notice policy is consulted.
        return // forced update cancels the splash+notice selection outright
      }
      is UpdateDecision.Optional -> overlays.enqueue(OpsOverlay.Update(decision.info, false))
      UpdateDecision.None -> Unit
    }

    val ad = SplashAd.fromLayers(siteInfo).firstOrNull()
    // Short-circuit order matters: the splash policy is asked only when an ad exists, and the
    // image is fetched only after the policy agrees. A slow or failed preload drops the splash.
    if (ad != null && policy.tryAcquireSplash() && preload(ad.image)) {
      overlays.enqueue(OpsOverlay.Splash(ad))
    }

    val notices = SiteNotices.fromLayers(siteInfo)
    if (notices.isNotEmpty()) {
      val signature = SiteNotices.signature(notices)
      if (policy.shouldShowNotice(signature)) {
        // Recorded when the notice is queued, before it is displayed.
        policy.markNoticeShown()
        overlays.enqueue(OpsOverlay.Notice(notices, signature))
      }
    }
  }

  /**
   * Single-attempt preload of a splash image, capped at [SPLASH_PRELOAD_MS]. Returns false on a
   * load error or timeout.
   */
  private suspend fun preload(url: String): Boolean {
    // onReady waits here for up to SPLASH_PRELOAD_MS, so notices queue only after this settles. A
    // timeout yields null, which maps to false.
    return withTimeoutOrNull(SPLASH_PRELOAD_MS) {
      val loader = SingletonImageLoader.get(context)
      val request = ImageRequest.Builder(context).data(url).build()
      loader.execute(request) !is ErrorResult
    } ?: false
  }

  companion object {
    const val SPLASH_PRELOAD_MS = 1_500L
  }
}
