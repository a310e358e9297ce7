package tv.weltavia.app.feature.library

import kotlinx.serialization.json.JsonObject
import tv.weltavia.app.core.model.OrderTab

/**
 * 一个分类块的标签元数据：排序 [orders] 与筛选项 [filter]，
 * 以及加载状态 [loading]/[error]。
 */
data class BlockMeta(
    val loading: Boolean = true,
    val error: String? = null,
    val name: String = "",
    val orders: List<OrderTab> = emptyList(),
    val filter: JsonObject = JsonObject(emptyMap()),
)
