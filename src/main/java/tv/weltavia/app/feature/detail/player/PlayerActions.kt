/*
 * Collects the player's user-action callbacks in one interface, so a single implementation
 * receives playback, seek, display, danmaku, episode, outro and ad events; it holds no state and
 * sets no call order.
 */
package tv.weltavia.app.feature.detail.player

import tv.weltavia.app.core.model.DanmakuItem

interface PlayerActions {
    fun onSeek(positionMs: Long)
    fun onTogglePlay()
    fun onPlayClick()
    fun onRestartFromBeginning()
    fun onSpeed(speed: Float)
    fun onFullscreen(fullscreen: Boolean)
    fun onPip()
    fun onDanmakuToggle(enabled: Boolean)
    fun onReportDanmaku(item: DanmakuItem)
    fun onLine(index: Int)
    fun onRetry()
    fun onBack()
    fun onNext()
    fun onEpisode(id: Long)
    fun onPlayNextNow()
    fun onCancelOutro()
    fun onSkipAd()
    fun onAdClick(index: Int)
    fun onTipShown()
}
