package tv.weltavia.app.core.catalog

import tv.weltavia.app.core.model.CatalogItem
import tv.weltavia.app.core.model.SearchResult

/** 通用分页容器。 */
data class PagingState(
    val items: List<CatalogItem> = emptyList(),
    val page: Int = 0, // last page fully loaded; 0 = nothing yet
    val total: Int = 0,
    val hasMore: Boolean = true,
    val initialLoading: Boolean = false,   // 首屏
    val refreshing: Boolean = false,       // 刷新中
    val appending: Boolean = false,        // 触底追页
    val error: String? = null,             // 加载错误
    val appendError: String? = null,       // 追页失败
    /** 最后一次拉取的完整 SearchResult。 */
    val last: SearchResult? = null,
) {
    /**
     * Requiring page > 0 keeps the initial state from counting as empty; an error also rules out
     * empty.
     */
    val isEmpty: Boolean get() = page > 0 && items.isEmpty() && error == null
}
