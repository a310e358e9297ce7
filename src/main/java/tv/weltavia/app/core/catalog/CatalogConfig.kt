package tv.weltavia.app.core.catalog

/**
 * 分类浏览入口配置。
 * 频道页传 [navId]（导航块 filter 作为默认搜索条件）+ [channelCode]（tag 粗筛）；
 * 片库传 [stickToAll]=true：不绑定单一频道，改由频道维度（siteInfo.menus）切换，初始为「全部」。
 */
data class CatalogConfig(
    val navId: String? = null,
    val channelCode: String? = null,
    val stickToAll: Boolean = false,
) {
    /** 横跨全部频道时出频道维度。 */
    val showChannelDim: Boolean get() = stickToAll

    /** 绑定时的初始选中：各维度都为「全部」。 */
    val initialSelection: FilterSelection get() = FilterSelection()
}
