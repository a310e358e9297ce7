/*
 * Runs a search screen. Raw input is debounced into suggestions. A submitted query (keyword,
 * person, or both) plus the filter selection drives a CatalogPaging loader, and its page function
 * reads the current query, selection and dictionary each time it runs. Each submit clears the
 * suggestions and the selection, records the keyword in history, loads the dictionary while its
 * tags are empty, and then refreshes paging. Filter changes only refresh paging. Discover data
 * loads once at construction, and route arguments arrive through init, which acts once per
 * instance.
 */
package tv.weltavia.app.feature.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.weltavia.app.core.catalog.CatalogPaging
import tv.weltavia.app.core.catalog.FilterDictionary
import tv.weltavia.app.core.catalog.FilterDim
import tv.weltavia.app.core.catalog.FilterSelection
import tv.weltavia.app.core.catalog.buildSearchRequest
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.repository.SearchRepository
import tv.weltavia.app.core.data.repository.TaxonomyRepository
import tv.weltavia.app.core.model.SuggestItem
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.keywordSearch

/**
 * 搜索页。
 *
 * 关键词 → 建议（debounce 250ms）+ 最近搜索。提交后 → 维度筛选 + 分页结果（由 CatalogPaging 管理）。
 */
class SearchViewModel @Inject constructor(
    private val search: SearchRepository,
    private val movies: MovieRepository,
    private val taxonomy: TaxonomyRepository,
    private val historyStore: SearchHistoryStore,
    private val tracker: Tracker,
) : ViewModel() {

    /** 输入框实时文本（即时反馈）。 */
    private val _input = MutableStateFlow("")
    val input: StateFlow<String> = _input.asStateFlow()

    /** 已提交的查询：关键词或人物。 */
    private val _query = MutableStateFlow(SearchQuery())
    val query: StateFlow<SearchQuery> = _query.asStateFlow()

    /** 输入建议（防抖）。 */
    private val _suggestions = MutableStateFlow<List<SuggestItem>>(emptyList())
    val suggestions: StateFlow<List<SuggestItem>> = _suggestions.asStateFlow()

    /** 发现页数据（置顶 + 热门）。 */
    private val _discover = MutableStateFlow(DiscoverState())
    val discover: StateFlow<DiscoverState> = _discover.asStateFlow()

    /** 最近搜索。 */
    val history: StateFlow<List<String>> = historyStore.history
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Starts empty and is filled by loadDictionary. Empty tags count as not loaded, so if tags
     * come back empty, every submit tries the load again.
     */
    private val dictionary = MutableStateFlow(FilterDictionary())

    /** 当前多维筛选选值，随查询一起拼为 app_data_list 请求。 */
    private val _selection = MutableStateFlow(FilterSelection())
    val selection: StateFlow<FilterSelection> = _selection.asStateFlow()

    /** 筛选维度候选项，由维度字典生成。 */
    val dims: StateFlow<List<FilterDim>> = dictionary
        .map { it.dims(null) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** person 模式下展示的人物名。 */
    private val _personName = MutableStateFlow<String?>(null)
    val personName: StateFlow<String?> = _personName.asStateFlow()
    /**
     * Remembers the last keyword sent to the tracker. Retries, role switches and filter changes on
     * page 1 with the same keyword therefore report nothing; only a different keyword reports
     * again.
     */
    private var lastReportedKeyword: String = ""

    // 分页结果：每页用当前查询 + 筛选选值构造请求。
    val paging = CatalogPaging(viewModelScope) { page ->
            val q = _query.value
            // These values are read each time a page is requested, not captured at refresh, so
            // later pages follow whatever query and selection are current then.
            val sel = _selection.value
            val earlierBefore = dictionary.value.earlierBefore
            // A null or blank keyword becomes null through ifEmpty below, so person-only searches
            // send no keywords.
            val keyword = q.keyword.orEmpty().trim()
            val req = buildSearchRequest(
                selection = sel,
                earlierBefore = earlierBefore,
                page = page,
                pageSize = 24,
                adCode = "app_data_list",
                keywords = keyword.ifEmpty { null },
                personId = q.personId,
                personRole = q.personRole,
            )
            val response = search.search(req)
            // 人物模式：第一页结果带回的人物名写入 personName。
            if (page == 1) {
                response.person?.takeIf {
                    // The name is taken only when the returned person matches the requested
                    // personId and has a non-blank name, so keyword-only queries never set
                    // personName.
                    q.personId != null && it.id == q.personId && it.name.isNotBlank()
                }?.let { _personName.value = it.name }
                // 关键词搜索上报（第一页打一次，避免翻页重复）
                if (keyword.isNotEmpty() && keyword != lastReportedKeyword) {
                    lastReportedKeyword = keyword
                    tracker.keywordSearch(keyword, response.total)
                }
            }
            response
        }

    init {
        loadDiscover()
        // 输入防抖后拉取建议；与已提交且生效的关键词相同时不再提示。
        viewModelScope.launch {
            // Typing "abc " and pausing emits "abc" after 250 ms. A repeat of the same trimmed
            // text is dropped, and collectLatest cancels a pending suggest when newer text
            // arrives.
            _input.debounce(250L).map { it.trim() }.distinctUntilChanged().collectLatest { s ->
                val q = _query.value
                // After submitKeyword writes k into the input, the debounced value equals the
                // submitted keyword, so no suggestions pop up over the results while that query is
                // active.
                if (s.isEmpty() || (s == q.keyword && q.isActive)) {
                    _suggestions.value = emptyList()
                    return@collectLatest
                }
                // A failed suggest call shows an empty list instead of throwing out of the
                // collector.
                _suggestions.value = runCatching { search.suggest(s) }.getOrDefault(emptyList())
            }
        }
    }

    /**
     * 路由参数初始化：带关键词或人物时填入输入框并提交查询。
     *
     * 只执行一次，重复进入不会再次提交。
     */
    private var initialized = false
    fun init(keyword: String?, personId: Long?, personName: String?, personRole: String?) {
        // Later calls return at once, even when they carry different arguments.
        if (initialized) return
        initialized = true
        val k = keyword?.takeIf { it.isNotBlank() }
        if (k != null || personId != null) {
            // The input keeps the keyword as passed, while the query gets the trimmed form. A role
            // other than "actor" or "director" becomes null.
            _input.value = keyword ?: ""
            _personName.value = personName
            submit(SearchQuery(keyword = k?.trim().orEmpty(), personId = personId, personName = personName,
                personRole = personRole?.takeIf { it == "actor" || it == "director" }))
        }
    }

    /** 输入变化：关键词结果与新输入不一致时清掉结果，回发现页。 */
    fun onInput(text: String) {
        _input.value = text
        val q = _query.value
        // Only an active keyword-only query is reset. For example, with query "cat" and new text
        // "cats", results are dropped. In person mode, editing the text keeps the results.
        if (q.isActive && q.personId == null && text.trim() != q.keyword) _query.value = SearchQuery()
    }

    /** 点关键词/热搜/标签 → 提交关键词搜索；人物模式下在当前人物与角色的作品中搜索。 */
    fun submitKeyword(keyword: String) {
        val k = keyword.trim()
        if (k.isEmpty()) return
        _input.value = k
        val q = _query.value
        // In person mode the person and role are kept and only the keyword is replaced.
        submit(if (q.personId != null) q.copy(keyword = k) else SearchQuery(keyword = k))
    }

    /** 人物模式内切换 actor / director 角色。 */
    fun selectRole(role: String?) {
        val q = _query.value
        // Does nothing outside person mode or when the role is unchanged.
        if (q.personId == null || q.personRole == role) return
        submit(q.copy(personRole = role))
    }

    /** 退出人物模式：有关键词则按关键词重新搜索，否则回发现页。 */
    fun clearPerson() {
        val q = _query.value
        _personName.value = null
        // With no keyword left, the query is reset without refreshing paging.
        if (q.keyword.isNullOrBlank()) _query.value = SearchQuery()
        else submit(SearchQuery(keyword = q.keyword))
    }

    private fun submit(q: SearchQuery) {
        _suggestions.value = emptyList()
        // 新查询 → 清筛选选值。维度字典已有则不再加载。
        _query.value = q; _selection.value = FilterSelection()
        // The history write runs in its own coroutine and is not awaited before paging starts.
        if (!q.keyword.isNullOrBlank()) viewModelScope.launch { historyStore.add(q.keyword) }
        // The dictionary loads alongside the refresh, so the first page may be built with
        // earlierBefore from an empty dictionary.
        if (dictionary.value.tags.isEmpty()) loadDictionary()
        paging.refresh()
    }

    /** 清空输入 → 回发现页（保留最近搜索）。 */
    fun clearInput() {
        _input.value = ""
        // Paging is not refreshed here; only the query is reset.
        _query.value = SearchQuery()   // 清结果 → 回发现页
        _personName.value = null; _suggestions.value = emptyList()
    }

    /** 多维筛选：选值变化时刷新结果；未变化则直接返回。 */
    fun select(key: String, value: String) {
        val next = _selection.value.with(key, value)
        if (next == _selection.value) return
        _selection.value = next
        paging.refresh()
    }

    /** 清空全部筛选选值（保留查询）。 */
    fun clearFilters() {
        _selection.value = FilterSelection()
        paging.refresh()
    }

    /** 错误重试：同查询刷新。 */
    fun refresh() { paging.refresh(true) }

    /**
     * Both return the Job so callers can join it.
     */
    fun removeHistory(k: String): Job = viewModelScope.launch { historyStore.remove(k) }
    fun clearHistory(): Job = viewModelScope.launch { historyStore.clear() }

    // ---- 数据 ----
    private fun loadDiscover() = viewModelScope.launch {
        // A failed hot call gives null, which leaves pinned and hot empty.
        val hot = runCatching { search.hot() }.getOrNull()
        val pinned = hot?.pinned.orEmpty().map { it.keyword }.filter { it.isNotBlank() }
        // Blank keywords are dropped before taking 10. If none remain, hot movies are fetched
        // instead, also capped at 10, and a failure there yields an empty list.
        val tops = hot?.hot.orEmpty().map { it.keyword }.filter { it.isNotBlank() }.take(10)
        _discover.value = DiscoverState(
            false,
            pinned = pinned,
            hot = tops,
            hotMovies = if (tops.isNotEmpty()) emptyList()
                else runCatching { movies.hot().take(10) }.getOrDefault(emptyList()),
        )
    }

    private fun loadDictionary() = viewModelScope.launch {
        // The four lookups run concurrently. Each failure becomes an empty list on its own, so one
        // failing list does not discard the others.
        coroutineScope {
            val tags = async { runCatching { taxonomy.tags() }.getOrDefault(emptyList()) }
            val areas = async { runCatching { taxonomy.areas() }.getOrDefault(emptyList()) }
            val langs = async { runCatching { taxonomy.languages() }.getOrDefault(emptyList()) }
            val years = async { runCatching { taxonomy.years() }.getOrDefault(emptyList()) }
            // Replacing the dictionary makes dims recompute through its map.
            dictionary.value = FilterDictionary(
                tags.await(), areas.await(), langs.await(), years.await(),
            )
        }
    }
}
