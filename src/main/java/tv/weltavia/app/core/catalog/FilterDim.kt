package tv.weltavia.app.core.catalog

/** 一个筛选维度；value 空=全部。 */
data class FilterDim(
    val key: String,
    val label: String,
    val options: List<FilterOption>,
    val allLabel: String = "全部",
)
