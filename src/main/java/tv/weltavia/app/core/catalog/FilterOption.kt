package tv.weltavia.app.core.catalog

/** 筛选维度的一个选项：[value] 写入 [FilterSelection]（""=全部），[label] 用于展示。 */
data class FilterOption(
    val value: String,
    val label: String,
)
