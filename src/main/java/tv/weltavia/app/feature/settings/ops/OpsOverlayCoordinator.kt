package tv.weltavia.app.feature.settings.ops

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Process-wide queue of operations overlays, ordered by display priority.
 *
 * A forced [OpsOverlay.Update] replaces everything queued, and while one is queued no other
 * overlay is accepted. Otherwise an overlay replaces a queued overlay of the same type, or is
 * appended.
 */
@Singleton
class OpsOverlayCoordinator @Inject constructor() {
  private val _queue = MutableStateFlow<List<OpsOverlay>>(emptyList())
  val queue: StateFlow<List<OpsOverlay>> = _queue.asStateFlow()

  fun enqueue(overlay: OpsOverlay) {
    // Compare-and-set retry loop: if another caller changed the queue after it was read, recompute
    // so neither change is lost.
    while (true) {
      val current = _queue.value
      // Force-update always wins: once one is present, nothing else gets in.
      val next = if (current.any { it is OpsOverlay.Update && it.force }) {
        current
      } else {
        when {
          overlay is OpsOverlay.Update && overlay.force -> listOf(overlay) // preempt everything queued
          // Matched by class, so at most one overlay per type; an optional Update replaces the
          // queued one.
          current.any { it::class == overlay::class } -> current.map { if (it::class == overlay::class) overlay else it }
          else -> current + overlay
        }.sortedBy { priorityRank(it) }
      }

      if (_queue.compareAndSet(current, next)) return
    }
  }

  /** Removes every queued overlay equal to [overlay]. */
  fun dismiss(overlay: OpsOverlay) {
    while (true) {
      val current = _queue.value
      // Uses data-class equality, so an overlay already replaced by a newer one of its type is not
      // removed.
      val next = current.filterNot { it == overlay }
      if (_queue.compareAndSet(current, next)) return
    }
  }

  /** Smaller = shown first. Force-update is always rank 0. */
  private fun priorityRank(overlay: OpsOverlay): Int = when (overlay) {
    is OpsOverlay.Update -> if (overlay.force) 0 else 3
    is OpsOverlay.Splash -> 1
    is OpsOverlay.Notice -> 2
  }
}
