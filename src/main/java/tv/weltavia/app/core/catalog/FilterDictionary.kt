/*
 * Turns lookup lists of tags, areas, languages and years into the filter dimensions offered for a
 * channel. dims builds each dimension's options, keeps at most the four newest years plus an
 * "earlier" bucket, and drops any dimension left without options.
 */
package tv.weltavia.app.core.catalog

import tv.weltavia.app.core.model.AreaItem
import tv.weltavia.app.core.model.LanguageItem
import tv.weltavia.app.core.model.TagItem
import tv.weltavia.app.core.model.YearItem

data class FilterDictionary(
    val tags:      List<TagItem> = emptyList(),
    val areas:     List<AreaItem> = emptyList(),
    val languages: List<LanguageItem> = emptyList(),
    val years:     List<YearItem> = emptyList(),
) {
    /** years 按年份降序取前 4 个。 */
    val listedYears: List<Int> get() = years.sortedByDescending { it.year }.take(4).map { it.year }

    /** 兜底"更早" — years 列表总量 > 4 时才有值（最后一个列出的年份）；不超过 4 年时全在 listedYears 里了。 */
    val earlierBefore: Int? get() = if (years.size > 4) listedYears.lastOrNull() else null

    /** 把 tags 按 channelCode 粗筛，再拼出选项非空的筛选维度；orders 为 null 时不出排序维度。 */
    fun dims(channelCode: String? = null, orders: List<FilterOption>? = DefaultOrders): List<FilterDim> {
        // A null channel code becomes the empty string, which falls to the else branch of
        // isTagForChannel and keeps every tag; tag option values are the numeric ids.
        val tagOpts = tags.filter { isTagForChannel(it.name, channelCode ?: "") }
            .map { FilterOption(it.id.toString(), it.name) }
        val areaOpts = areas.filter { it.name.isNotBlank() }
            .map { FilterOption(it.name, it.name) }
        val langOpts = languages.filter { it.name.isNotBlank() }
            .map { FilterOption(it.name, it.name) }
        // Example: years 2024 to 2020 give options 2024, 2023, 2022 and 2021 plus "earlier",
        // because five years exceed four; four or fewer years add no "earlier" option.
        val yearOpts = listedYears.map { FilterOption(it.toString(), it.toString()) } +
            (earlierBefore?.let { listOf(FilterOption("earlier", "更早")) } ?: emptyList())
        // The order dimension is built only for non-null orders and passes 默认 as an extra
        // argument; the trailing filter also removes it when the orders list is empty.
        return listOfNotNull(
            FilterDim("tag", "类型", tagOpts),
            FilterDim("area", "地区", areaOpts),
            FilterDim("language", "语言", langOpts),
            FilterDim("year", "年代", yearOpts),
            orders?.let { FilterDim("order", "排序", it, "默认") },
        ).filter { it.options.isNotEmpty() }
    }

    companion object {
        /** 粗粒度 tag 过滤：film / series / variety 按 tag 名后缀筛选，其余频道保留所有 tag。 */
        fun isTagForChannel(name: String, code: String): Boolean = when (code) {
            "film" -> name.endsWith("片") || name.endsWith("电影")
            "series" -> name.endsWith("剧") || name.endsWith("动漫") || name == "男男"
                         || name == "百合"
            "variety" -> name.endsWith("综艺")
            else -> true
        }
    }
}
