/*
 * Drives a content block screen: a required sort order as the first-level filter, second-level
 * filters built from a taxonomy dictionary, and paged search results. bind fetches the block
 * detail and the dictionary at the same time, picks the order, publishes the meta and loads the
 * first page. The paging loader reads _meta, _selection, dictionary and _order each time it runs,
 * so they must be set before paging.refresh is called. selectOrder, select and clear each change
 * one input and then reload.
 */
package tv.weltavia.app.feature.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import tv.weltavia.app.core.catalog.CatalogPaging
import tv.weltavia.app.core.catalog.FilterDictionary
import tv.weltavia.app.core.catalog.FilterDim
import tv.weltavia.app.core.catalog.FilterSelection
import tv.weltavia.app.core.catalog.buildSearchRequest
import tv.weltavia.app.core.catalog.describeError
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.data.repository.TaxonomyRepository

/** 内容模块。一级筛选（筛选项=排序，order 必填）+ 二级筛选，结果按 order 排序。 */
@HiltViewModel
class BlockListViewModel @Inject constructor(
    private val movies: MovieRepository,
    private val search: SearchRepository,
    private val taxonomy: TaxonomyRepository,
) : ViewModel() {

    private val _meta = MutableStateFlow(BlockMeta())
    val meta: StateFlow<BlockMeta> = _meta.asStateFlow()

    /** 当前一级筛选（排序）值 = order 参数（必填）。 */
    private val _order = MutableStateFlow("")
    val order: StateFlow<String> = _order.asStateFlow()

    /** 二级筛选维度字典 + 当前选中。 */
    private val dictionary = MutableStateFlow(FilterDictionary())
    private val _dims = MutableStateFlow<List<FilterDim>>(emptyList())
    val dims: StateFlow<List<FilterDim>> = _dims.asStateFlow()
    private val _selection = MutableStateFlow(FilterSelection())
    val selection: StateFlow<FilterSelection> = _selection.asStateFlow()

    /** 结果分页：refresh() 整体重取（切排序/筛选）。 */
    val paging = CatalogPaging(viewModelScope) { page ->
        search.search(
            buildSearchRequest(
                scope = _meta.value.filter,
                selection = _selection.value,
                earlierBefore = dictionary.value.earlierBefore,
                page = page,
                pageSize = 22,
                adCode = "app_data_list",
                order = _order.value,
            ),
        )
    }

    /**
     * Zero means nothing is bound yet; it is compared in bind to skip loading the same block
     * twice.
     */
    private var blockId = 0L

    /** 绑定模块并初始化：取模块 + order 白名单 → 字典 → 首屏。 */
    fun bind(id: Long, initialOrder: String?, force: Boolean = false) {
        // The id is stored before loading finishes, so after a failed load the same id is loaded
        // again only with force = true.
        if (!force && blockId == id) return
        blockId = id
        _meta.value = BlockMeta(loading = true)
        viewModelScope.launch {
            try {
                // 字典 + 模块详情并发。order 必填：优先传入值，否则模块默认 filter.order / orders 首项。
                coroutineScope {
                    val dictJob = async { loadDictionary() }
                    val detail = movies.blockDetail(id)
                    // A missing or non-primitive "order" entry yields an empty string.
                    val defOrder = (detail.filter["order"] as? JsonPrimitive)?.content.orEmpty()
                    // initialOrder is kept only if the block lists no orders or lists that code.
                    // For example, "hot" with orders [new, top] falls back to filter.order, and to
                    // "new" if that is empty.
                    val chosen = initialOrder?.takeIf {
                        detail.orders.isEmpty() || detail.orders.any { o -> o.code == initialOrder }
                    } ?: defOrder.ifEmpty { detail.orders.firstOrNull()?.code.orEmpty() }
                    // This must be set before paging.refresh so that the first request carries the
                    // order.
                    _order.value = chosen
                    _meta.value = BlockMeta(
                        loading = false, name = detail.name, orders = detail.orders, filter = detail.filter,
                    )
                    // The first page is requested before the dictionary arrives, so earlierBefore
                    // comes from whatever dictionary is already held, which is the default one on
                    // the first bind.
                    paging.refresh()
                    // Each category fails to an empty list inside loadDictionary, so only a
                    // blockDetail failure reaches the catch below.
                    dictionary.value = dictJob.await()
                    _dims.value = dictionary.value.dims(null, null)
                }
            } catch (ce: CancellationException) {
                // Rethrown so that cancelling viewModelScope is not shown as a block error.
                throw ce
            } catch (e: Exception) {
                // The error meta replaces the whole state, so the name and orders are dropped.
                _meta.value = BlockMeta(loading = false, error = describeError(e))
            }
        }
    }

    /** 4 类字典并发拉取，单类失败不阻塞（宽容降级）。 */
    private suspend fun loadDictionary(): FilterDictionary = coroutineScope {
        // The four calls run at the same time, and a failed category becomes an empty list.
        val tags = async { runCatching { taxonomy.tags() }.getOrDefault(emptyList()) }
        val areas = async { runCatching { taxonomy.areas() }.getOrDefault(emptyList()) }
        val languages = async { runCatching { taxonomy.languages() }.getOrDefault(emptyList()) }
        val years = async { runCatching { taxonomy.years() }.getOrDefault(emptyList()) }
        FilterDictionary(tags.await(), areas.await(), languages.await(), years.await())
    }

    /** 切一级筛选（排序）→ 重取首屏。 */
    fun selectOrder(code: String) {
        // Choosing the current order again does not reload.
        if (_order.value == code) return
        _order.value = code
        paging.refresh()
    }

    /** 切二级筛选 → 重取首屏。 */
    fun select(key: String, value: String) {
        val next = _selection.value.with(key, value)
        // If with returns an equal selection, nothing reloads.
        if (next == _selection.value) return
        _selection.value = next
        paging.refresh()
    }

    /** 清空二级筛选 → 重取首屏。 */
    fun clear() {
        // Unlike select, this reloads even when the selection is already empty.
        _selection.update { FilterSelection() }
        paging.refresh()
    }

    /** 强制重取首屏。 */
    fun refresh() = paging.refresh(pullToRefresh = true)
}
