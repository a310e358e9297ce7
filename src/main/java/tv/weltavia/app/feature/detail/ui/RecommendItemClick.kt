/*
 * Click callback that logs the item click on tracker first, then passes card to onClick; if
 * tracking throws, onClick is never reached.
 */
package tv.weltavia.app.feature.detail.ui

import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.itemClick

private class RecommendItemClick(
  private val tracker: Tracker,
  private val item: TrackItem,
  private val onClick: (MediaCard) -> Unit,
  private val card: MediaCard,
) : () -> Unit {
  override fun invoke() {
    tracker.itemClick(item)
    onClick(card)
  }
}
