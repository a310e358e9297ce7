/*
 * Defines the overlay kinds the coordinator queues; data-class equality lets dismiss match entries
 * by value.
 */
package tv.weltavia.app.feature.settings.ops

import tv.weltavia.app.core.data.ops.SplashAd
import tv.weltavia.app.core.model.AndroidUpdateInfo

/**
 * One renderable operations overlay.
 *
 * Force-update always preempts everything ([OpsOverlayCoordinator.enqueue]).
 */
sealed interface OpsOverlay {
  /**
   * force true ranks first and clears the queue; false ranks after Splash and Notice.
   */
  data class Update(val info: AndroidUpdateInfo, val force: Boolean) : OpsOverlay

  data class Splash(val ad: SplashAd) : OpsOverlay

  data class Notice(val notices: List<String>, val signature: String) : OpsOverlay
}
