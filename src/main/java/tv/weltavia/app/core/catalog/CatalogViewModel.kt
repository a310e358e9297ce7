/*
 * Backs a category or channel browsing screen. bind stores the config and its initial selection,
 * loads the filter dictionary and starts paging; select and clear change the selection and restart
 * paging, and refresh also drops cached scopes and forces a dictionary reload. dims is derived
 * from the dictionary, the selection, site info and the bound config. The paging loader reads
 * config and selection when each page request starts, so every state change must be written before
 * paging.refresh is called.
 */
package tv.weltavia.app.core.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.data.repository.SiteConfigRepository
import tv.weltavia.app.core.data.repository.TaxonomyRepository
import tv.weltavia.app.core.model.SiteMenu

/** Per-page size used by library browsing. */
const val LIBRARY_PAGE_SIZE = 24

/**
 * 分类/频道页的视图模型:
 * 持有 [config]+[selection]+[dictionary], 由 [combine] 导出筛选维度 [dims],
 * 并通过 [paging] 按当前选中态分页搜索.
 */
@HiltViewModel
class CatalogViewModel @Inject constructor(
    private val movies: MovieRepository,
    private val search: SearchRepository,
    private val taxonomy: TaxonomyRepository,
    private val siteConfig: SiteConfigRepository,
) : ViewModel() {

    /**
     * The plain field is read by the paging loader, while boundConfig drives dims; bind sets both.
     */
    private var config: CatalogConfig? = null
    private val boundConfig = MutableStateFlow<CatalogConfig?>(null)
    private val dictionary = MutableStateFlow(FilterDictionary())
    private val _selection = MutableStateFlow(FilterSelection())
    val selection: StateFlow<FilterSelection> = _selection.asStateFlow()

    /** navId→filter object 缓存. */
    private val scopes = mutableMapOf<String, JsonObject>()

    /**
     * 筛选维度: [combine] dictionary+selection+siteInfo+config 导出. 未 bind 时为空;
     * 频道维度来自 siteInfo.menus, 仅在 showChannelDim 时出现.
     */
    val dims: StateFlow<List<FilterDim>> = combine(dictionary, _selection, siteConfig.siteInfo, boundConfig) { dict, sel, _, bound ->
        val cfg = bound ?: return@combine emptyList()
        // With the channel dim shown, the scope is the code of the menu whose navId matches the
        // selected channel, or null if none matches; otherwise it is the config's fixed channel
        // code. siteInfo enters combine only so dims recompute, because channelMenus reads its
        // current value.
        val channelScope = if (cfg.showChannelDim) channelMenus.firstOrNull { it.navId == sel["channel"] }?.code else cfg.channelCode
        val channelDim = if (cfg.showChannelDim) channelMenus.takeIf { it.isNotEmpty() }?.let { menus ->
            FilterDim("channel", "频道", menus.map { FilterOption(it.navId, it.name) })
        } else null
        listOfNotNull(channelDim) + dict.dims(channelScope)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** 按页搜索: 取当前频道的 filter 对象, 每页 24 条. */
    val paging = CatalogPaging(viewModelScope) { page ->
        val cfg = config ?: CatalogConfig()
        val sel = _selection.value
        // With no navId the scope is an empty object, so the request uses only defaults and the
        // selection.
        val navId = if (cfg.showChannelDim) sel["channel"] else cfg.navId ?: ""
        val scope = scopeFor(navId)
        // The final argument is the adCode passed to buildSearchRequest.
        search.search(buildSearchRequest(scope, sel, dictionary.value.earlierBefore, page, LIBRARY_PAGE_SIZE, "app_data_list"))
    }

    /** 绑定频道/分类入口(幂等, 同 config 不重置). */
    fun bind(cfg: CatalogConfig) {
        // An equal config returns early, so re-binding keeps the current selection and loaded
        // pages.
        if (config == cfg) return
        config = cfg
        boundConfig.value = cfg
        _selection.value = cfg.initialSelection
        loadDictionary(false)
        paging.refresh()
    }

    fun select(key: String, value: String) {
        val current = _selection.value
        var next = current.with(key, value)
        // Switching channel clears tag, since tags are scoped by channel; an unchanged selection
        // returns without refreshing.
        if (key == "channel") next = next.with("tag", "") // 频道变化时清空 tag
        if (next == current) return
        _selection.value = next
        paging.refresh()
    }

    fun clear() {
        _selection.value = FilterSelection()
        paging.refresh()
    }

    fun refresh() {
        // Clearing the cache makes the next page load fetch the nav block filter again.
        scopes.clear()
        loadDictionary(true)
        paging.refresh(true)
    }

    /** 四路并发拉字典, 某一路失败时该项为空列表. */
    private fun loadDictionary(force: Boolean) {
        // runCatching turns each failure into an empty list, and the dictionary is replaced only
        // after all four calls have finished.
        viewModelScope.launch {
            coroutineScope {
                val tags = async { runCatching { taxonomy.tags(force) }.getOrDefault(emptyList()) }
                val areas = async { runCatching { taxonomy.areas(force) }.getOrDefault(emptyList()) }
                val langs = async { runCatching { taxonomy.languages(force) }.getOrDefault(emptyList()) }
                val years = async { runCatching { taxonomy.years(force) }.getOrDefault(emptyList()) }
                dictionary.value = FilterDictionary(tags.await(), areas.await(), langs.await(), years.await())
            }
        }
    }

    /** 频道菜单(siteInfo.menus): 排除 home(code=="home")、link 非空的菜单与 navId 为空的项. */
    private val channelMenus: List<SiteMenu>
        get() = siteConfig.siteInfo.value?.menus
            ?.filter { it.code != "home" && it.link.isBlank() && it.navId.isNotBlank() }
            .orEmpty()

    /** 按 navId 取导航块的 filter 对象并缓存于 scopes; navId 为空时返回空对象. */
    private suspend fun scopeFor(navId: String): JsonObject {
        if (navId.isEmpty()) return JsonObject(emptyMap())
        scopes[navId]?.let { return it }
        // The fetched filter is cached per navId until refresh clears the cache.
        return movies.navBlock(navId).filter.also { scopes[navId] = it }
    }
}
