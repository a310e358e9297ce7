package tv.weltavia.app.feature.detail.data

/**
 * 计费/非计费网络探测：区分当前链路是否为蜂窝（计费）。
 */
interface NetworkTypeChecker {
    /** 当前活动网络是否为计费（蜂窝）链路。 */
    fun isCellular(): Boolean
}
