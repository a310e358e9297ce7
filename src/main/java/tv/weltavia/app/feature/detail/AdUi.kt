package tv.weltavia.app.feature.detail

/**
 * 贴片广告界面态：[countdown] 为剩余秒数；归零后 [waitingClose] 置位，等用户关闭后才起播正片。
 */
data class AdUi(
    val items: List<PlayAd>,
    val countdown: Int,
    val waitingClose: Boolean,
)
