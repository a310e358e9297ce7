package tv.weltavia.app.feature.home

import tv.weltavia.app.core.model.AdItem

/** contentType：按索引访问列表项，类型恒为 null。 */
class AdFloorContentTypeLambda(
    private val items: List<AdItem>,
) : (Int) -> Any? {
    // 仍访问 items[index]，越界时与键计算一样抛出异常
    override fun invoke(index: Int): Any? = null.also { items[index] }
}
