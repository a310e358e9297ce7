/*
 * Gives every speed-panel item a null content type, as the line panel does.
 */
package tv.weltavia.app.feature.detail.player

/** 速度面板 items：内容类型=null。 */
class SpeedPanelContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // 先取元素，越界时照常抛出
        items[index]
        return null
    }
}
