package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.MediaCard
import tv.weltavia.app.core.model.WatchInfo

/**
 * 我的页列表里的一项：媒体卡片 + 可选的观看进度。
 */
data class MineListItem(
  val card: MediaCard,
  val watch: WatchInfo? = null,
)
