/*
 * Builds the search screen in Compose. A top bar with a text field feeds a SearchViewModel, and
 * the body switches between a discover page, a suggestion list and a result list based on the
 * model's input, query and suggestion flows. SearchScreen calls model.init once with any keyword
 * or person passed in, then collects state. Submits from the bar, the direct suggestion row and
 * the discover words share one callback that hides the keyboard, drops focus and calls
 * submitKeyword. Results are drawn by CatalogBrowser, under a header that lets a person search be
 * narrowed by role or removed. Clicks report to the tracker before searching or navigating.
 */
package tv.weltavia.app.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LocalFireDepartment
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.catalog.CatalogBrowser
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.model.SuggestItem
import tv.weltavia.app.core.navigation.LocalAppNavigator
import tv.weltavia.app.core.navigation.Routes
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.itemClick
import tv.weltavia.app.core.tracking.navigation
import tv.weltavia.app.core.tracking.compose.TrackPageView
import tv.weltavia.app.core.tracking.compose.rememberExposureRegistry
import tv.weltavia.app.core.tracking.compose.rememberTracker

/**
 * 搜索页。
 *
 * - 顶部为返回 + 输入框（中央）+ 清空/搜索按钮；无外部关键词/人物时进入即聚焦输入框。
 * - 未搜索时展示推荐搜索、搜索历史与热播；输入中展示搜索建议。
 * - 搜索后复用 [CatalogBrowser] 渲染搜索结果（重试/空态/分页/筛选）。
 * - 外部跳转可携带 keyword / personId / personName / personRole 作为初始条件。
 */
@Composable
fun SearchScreen(
    keyword: String? = null,
    personId: Long? = null,
    personName: String? = null,
    personRole: String? = null,
    model: SearchViewModel = hiltViewModel(),
) {
    // The Unit key never changes, so this runs once when the screen enters composition and init
    // receives the route arguments a single time; recompositions with other arguments do not run
    // it again.
    LaunchedEffect(Unit) { model.init(keyword, personId, personName, personRole) }

    val navigator = LocalAppNavigator.current
    // Each flow is collected with lifecycle awareness. input is the live text field value, query
    // is the search that was submitted, and personName fills both the person placeholder and the
    // result title.
    val input by model.input.collectAsStateWithLifecycle()
    val query by model.query.collectAsStateWithLifecycle()
    val suggestions by model.suggestions.collectAsStateWithLifecycle()
    val personPrefill by model.personName.collectAsStateWithLifecycle()
    val keyboard = LocalSoftwareKeyboardController.current
    val focusMgr = LocalFocusManager.current

    // Remembered so the same requester stays attached to the text field across recompositions; it
    // is handed to SearchBar below.
    val focusRequester = remember { FocusRequester() }

    // 浏览追踪：搜索页入场
    TrackPageView(pageKey = "search", pageName = "搜索")

    LaunchedEffect(Unit) {
        // 仅首次进入且无外部携带的关键词/人物时自动聚焦输入框
        if (keyword.isNullOrBlank() && personId == null) {
            // requestFocus throws if the requester is not yet attached to a focusable node, and
            // runCatching absorbs that, so a failed auto-focus leaves the screen usable.
            runCatching { focusRequester.requestFocus() }
        }
    }

    // Remembered against keyboard, focus manager and model, so the same lambda instance is passed
    // down until one of them changes.
    val onSubmit: (String) -> Unit = remember(keyboard, focusMgr, model) {
        { k ->
            // 提交后收起键盘
            keyboard?.hide()
            // Focus is cleared so the field no longer holds the cursor; only then is the keyword
            // handed to the model.
            focusMgr.clearFocus()
            model.submitKeyword(k)
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(CbTheme.colors.background),
    ) {
        // 顶部：返回 + 输入框居中 + 清空/搜索
        SearchBar(
            value = input,
            placeholder = if (query.personId != null) {
                "在 ${personPrefill ?: "TA"} 的作品中搜索"
            } else {
                "搜索片名、演员、导演"
            },
            onValueChange = model::onInput,
            onSubmit = { raw ->
                if (raw.isNotBlank()) {
                    // Blank text is never submitted. In person mode a blank submit only hides the
                    // keyboard, and otherwise it does nothing.
                    onSubmit(raw)
                } else if (query.personId != null) {
                    // 人物模式下空输入提交：仅收起键盘
                    keyboard?.hide()
                }
            },
            onClear = model::clearInput,
            onBack = navigator::back,
            focusRequester = focusRequester,
        )

        val hasActiveQuery = query.isActive
        val trimmed = input.trim()

        // Branch order matters. Results win only while a query is active and either no suggestions
        // are loaded or the trimmed input equals the submitted keyword. Example: after submitting
        // "abc", typing "abcd" with suggestions loaded shows suggestions. Deleting back to "abc "
        // trims to "abc", so results return. Without an active query, non-blank input shows
        // suggestions and blank input shows the discover page.
        when {
            // 有有效提交，且无建议或输入与已提交词一致：展示结果
            hasActiveQuery && (suggestions.isEmpty() || trimmed == query.keyword) -> {
                SearchResults(viewModel = model, query = query, personName = personPrefill)
            }

            // 输入中：展示搜索建议
            input.isNotBlank() -> {
                // typed is the trimmed text, so the direct row and the highlighting ignore
                // surrounding spaces.
                SuggestionList(typed = trimmed, items = suggestions, onPick = onSubmit)
            }

            // 未搜索：默认页 = 推荐搜索 + 搜索历史 + 热播
            else -> {
                // onSubmit is passed in, so picking a word behaves like typing it and pressing
                // search.
                DiscoverPage(model = model, onPickWord = onSubmit)
            }
        }
    }
}

// ── 搜索栏 ──────────────────────────────────────────────────────────────────

@Composable
private fun SearchBar(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onClear: () -> Unit,
    onBack: () -> Unit,
    focusRequester: FocusRequester,
) {
    // The bar is 56dp tall: a back button, a rounded field that takes all free width, and a search
    // text button at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.Outlined.ArrowBack, contentDescription = "返回",
                tint = CbTheme.colors.foreground)
        }

        // 中央输入框
        Row(
            modifier = Modifier
                .weight(1f)
                .height(40.dp)
                .clip(RoundedCornerShape(50))
                .background(CbTheme.colors.muted)
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Outlined.Search,
                contentDescription = null,
                tint = CbTheme.colors.foregroundSoft,
                modifier = Modifier.size(18.dp),
            )
            // The placeholder and the text field share this Box. The placeholder is drawn behind
            // the field only while value is empty, since BasicTextField draws no hint of its own.
            Box(Modifier.weight(1f).padding(horizontal = 8.dp), contentAlignment = Alignment.CenterStart) {
                if (value.isEmpty()) {
                    Text(
                        text = placeholder,
                        style = MaterialTheme.typography.bodyMedium,
                        color = CbTheme.colors.foregroundSoft,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The IME search action, the Enter handling below and the search button all submit
                // the current value, which may be blank; the caller decides what a blank submit
                // does.
                BasicTextField(
                    value = value,
                    onValueChange = onValueChange,
                    singleLine = true,
                    textStyle = MaterialTheme.typography.bodyMedium.copy(color = CbTheme.colors.foreground),
                    cursorBrush = SolidColor(CbTheme.colors.primary),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { onSubmit(value) }),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .onPreviewKeyEvent { ev: KeyEvent ->
                            // TV 遥控器「确认/回车」键：在 ACTION_UP 触发搜索
                            if (ev.key == Key.Enter || ev.key == Key.NumPadEnter) {
                                // KeyDown and KeyUp for Enter are both consumed, so the field
                                // never acts on the key itself and the search fires once per
                                // press, on release.
                                if (ev.type == KeyEventType.KeyUp) onSubmit(value)
                                true
                            } else {
                                // Other keys, including D-pad moves, pass on to the text field and
                                // the focus system.
                                false
                            }
                        },
                )
            }

            // The clear button exists only while text is present, so the field gains its width
            // back when empty.
            if (value.isNotEmpty()) {
                IconButton(onClick = onClear, modifier = Modifier.size(40.dp)) {
                    Icon(Icons.Outlined.Close, contentDescription = "清空",
                        tint = CbTheme.colors.foregroundSoft)
                }
            }
        }

        // Submits the raw value, blank included, through the same handler as the keyboard.
        TextButton(onClick = { onSubmit(value) }) {
            Text(text = "搜索", color = CbTheme.colors.primary,
                style = MaterialTheme.typography.labelLarge)
        }
    }
}

// ── 默认探索页（推荐搜索 + 搜索历史 + 热播） ───────────────────────────────

/**
 * 未输入搜索词时的默认页：
 *
 * 推荐搜索词、搜索历史（可编辑删除单条/清空）与热播列表；
 * 无热搜词时热播列表回退为热播影片。点击触发搜索或跳详情。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun DiscoverPage(
    model: SearchViewModel,
    onPickWord: (String) -> Unit,
) {
    // discover carries the loading flag, pinned words, hot words and hot movies; history is the
    // list of past keywords.
    val discover by model.discover.collectAsStateWithLifecycle()
    val history by model.history.collectAsStateWithLifecycle()
    val tracker = rememberTracker()
    val navigator = LocalAppNavigator.current
    val exposureRegistry = rememberExposureRegistry()
    // Local UI state, lost whenever DiscoverPage leaves composition, for example when typing
    // switches the body to suggestions.
    var editingHistory by remember { mutableStateOf(false) }
    // A new list state once loaded: the list keeps its first item by key, so the loading list's first item
    // (the hot title) would stay on top with the recommended words that came above it out of view.
    val listState = key(discover.loading) { rememberLazyListState() }

    // Sections use fixed string keys, so items keep their identity as sections appear and
    // disappear.
    LazyColumn(
        state = listState,
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 32.dp),
    ) {
        // ── 推荐搜索 ───────────────────────────────────────────────────────
        if (discover.pinned.isNotEmpty()) {
            item(key = "pinned-title") {
                // The empty trailing lambda leaves this title row without actions.
                DiscoverTitle(title = "推荐搜索", icon = Icons.Outlined.LocalFireDepartment) { }
            }
            item(key = "pinned") {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp),
                ) {
                    // Each pinned word is tracked under its own id, then submitted like a typed
                    // keyword.
                    discover.pinned.forEach { k ->
                        WordChip(text = k, onClick = {
                            tracker.navigation("search:pinned:$k", "推荐搜索·$k", "search")
                            onPickWord(k)
                        })
                    }
                }
            }
        }

        // ── 搜索历史 ────────────────────────────────────────────────────────
        if (history.isNotEmpty()) {
            item(key = "history-title") {
                DiscoverTitle(
                    title = "搜索历史",
                    icon = Icons.Outlined.History,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Switches the chips between searching on tap and deleting on tap.
                        TextButton(onClick = { editingHistory = !editingHistory }) {
                            Text(
                                text = if (editingHistory) "完成" else "编辑",
                                color = CbTheme.colors.foregroundSoft,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                        if (editingHistory) {
                            // Clearing empties history, which removes the whole section. Edit mode
                            // is switched off so the section does not come back in edit mode when
                            // new history arrives.
                            TextButton(onClick = {
                                model.clearHistory()
                                editingHistory = false
                            }) {
                                Text(
                                    text = "清空",
                                    color = CbTheme.colors.foregroundSoft,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                    }
                }
            }
            item(key = "history") {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp),
                ) {
                    history.forEach { h ->
                        if (editingHistory) {
                            // In edit mode the whole chip is the delete target. history is the
                            // list read in this composition, so size 1 means the chip being
                            // removed is the last one, and edit mode ends because the section is
                            // about to vanish.
                            WordChip(
                                text = h,
                                removable = true,
                                onClick = {
                                    model.removeHistory(h)
                                    if (history.size <= 1) editingHistory = false
                                },
                            )
                        } else {
                            WordChip(text = h, onClick = { onPickWord(h) })
                        }
                    }
                }
            }
        }

        // ── 热播 ─────────────────────────────────────────────────────────────
        item(key = "hot-title") {
            // The hot title is always shown: while loading, and even when both hot lists are
            // empty.
            DiscoverTitle(
                title = "热播视频",
                icon = Icons.Outlined.LocalFireDepartment,
            ) { }
        }
        when {
            // While loading, six rows with rank 0, no title and a no-op click serve as
            // placeholders. Their keys hsk0 to hsk5 are separate from the keys of the real rows.
            discover.loading -> {
                items(6, key = { "hsk$it" }) { HotRow(rank = 0, title = "", subtitle = null, onClick = {}) }
            }
            discover.hot.isNotEmpty() -> {
                // Keys join index and word, so a word listed twice still gets unique keys. Rank is
                // the 1-based index. In the fallback, movies are keyed by id and show a score
                // subtitle only when a score exists.
                itemsIndexed(discover.hot, key = { i, w -> "hot$i$w" }) { i, w ->
                    HotRow(
                        rank = i + 1,
                        title = w,
                        subtitle = null,
                        onClick = {
                            tracker.navigation("search:discover:hot:${i + 1}:$w", "探索·热搜关键词·$w", "search")
                            onPickWord(w)
                        },
                    )
                }
            }
            else -> {
                // 回退：无热搜词时展示热播影片（点击进详情）
                itemsIndexed(discover.hotMovies, key = { _, m -> "hm${m.id}" }) { i, m ->
                    HotRow(
                        rank = i + 1,
                        title = m.title,
                        subtitle = m.score?.let { "评分 $it" },
                        onClick = {
                            tracker.itemClick(TrackItem(m.id, m.title, "search", "search"))
                            navigator.navigate(Routes.detail(m.id))
                        },
                    )
                }
            }
        }
    }
}

/** 标题行（搜索页默认发现区小标题）。 */
@Composable
private fun DiscoverTitle(
    title: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    trailing: @Composable () -> Unit,
) {
    // The title takes the weighted middle, which pushes the trailing slot to the end. A minimum
    // height of 48dp is kept whether or not actions are present.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = CbTheme.spacing.pageHorizontal, top = 12.dp, end = 4.dp)
            .heightIn(min = 48.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = CbTheme.colors.brandHot,
            modifier = Modifier.size(18.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = CbTheme.colors.foreground,
            modifier = Modifier.padding(start = 6.dp).weight(1f),
        )
        trailing()
    }
}

/**
 * 圆角胶囊词块：整块可点击；可选 X 删除图标。
 * 文本过长单行省略。
 */
@Composable
private fun WordChip(
    text: String,
    selected: Boolean = false,
    removable: Boolean = false,
    onClick: () -> Unit,
) {
    // When selected is true, the chip uses a tinted primary background with primary text;
    // otherwise it uses the muted background with plain foreground text.
    val bg = if (selected) CbTheme.colors.primary.copy(alpha = 0.14f) else CbTheme.colors.muted
    val fg = if (selected) CbTheme.colors.primary else CbTheme.colors.foreground
    // clickable comes after clip, so the ripple stays inside the pill, and before padding, so the
    // padded area is also tappable.
    Row(
        modifier = Modifier
            .heightIn(min = 36.dp)
            .clip(RoundedCornerShape(50))
            .background(bg)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Width is capped at 200dp, so a long word ellipsizes instead of stretching the chip
        // across the row.
        Text(
            text = text, color = fg, style = MaterialTheme.typography.bodyMedium,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 200.dp),
        )
        // The icon has no click of its own; the chip's onClick performs the removal.
        if (removable) {
            Icon(
                Icons.Outlined.Close,
                contentDescription = "删除 $text",
                tint = CbTheme.colors.foregroundSoft,
                modifier = Modifier.padding(start = 4.dp).size(14.dp),
            )
        }
    }
}
/** 排行行：斜体序号（前三名品牌色）+ 标题 + 可选副信息。 */
@Composable
internal fun HotRow(
    rank: Int,
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onClick: () -> Unit,
) {
    // Ranks 1 to 3 use the brand color at falling opacity (1, 0.85, 0.7). Any other rank,
    // including the 0 of the loading rows, uses the soft color.
    val rankColor = when (rank) {
        1 -> CbTheme.colors.brandHot
        2 -> CbTheme.colors.brandHot.copy(alpha = 0.85f)
        3 -> CbTheme.colors.brandHot.copy(alpha = 0.7f)
        else -> CbTheme.colors.foregroundSoft
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .heightIn(min = 48.dp)
            .padding(horizontal = CbTheme.spacing.pageHorizontal),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 32dp width keeps titles aligned whether the rank has one digit or two.
        Text(
            text = rank.toString(),
            color = rankColor,
            style = MaterialTheme.typography.titleMedium.copy(
                fontSize = 18.sp, fontWeight = FontWeight.Black, fontStyle = FontStyle.Italic,
            ),
            modifier = Modifier.width(32.dp),
        )
        // With weight and fill = false, the title takes only the width it needs, up to almost all
        // of the space left, and ellipsizes beyond that.
        Text(
            text = title,
            color = CbTheme.colors.foreground,
            style = MaterialTheme.typography.bodyLarge.let {
                // Medium weight applies whenever rank <= 3, so rank 0 also gets it.
                it.copy(fontWeight = if (rank <= 3) FontWeight.Medium else FontWeight.Normal)
            },
            maxLines = 1, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false),
        )
        // The subtitle has no weight, so it is measured first and keeps its full width while the
        // title shrinks.
        if (!subtitle.isNullOrBlank()) {
            Text(text = subtitle, color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall, maxLines = 1,
                modifier = Modifier.padding(start = 8.dp))
        }
        // 占据剩余宽度，使副信息紧随标题
        Spacer(Modifier.weight(0.001f))
    }
}

// ── 搜索建议列表 ──────────────────────────────────────────────────────────────

@Composable
private fun SuggestionList(
    typed: String,
    items: List<SuggestItem>,
    onPick: (String) -> Unit,
) {
    val navigator = LocalAppNavigator.current
    val tracker = rememberTracker()
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // 首项：直接搜索当前输入词
        item(key = "direct") {
            // The direct row passes an empty query, so nothing is highlighted, and it prefixes 搜索
            // to the typed text. It is shown even when no suggestions arrived.
            SuggestRow(
                text = typed,
                query = "",
                icon = Icons.Outlined.Search,
                prefix = "搜索 ",
                onClick = { onPick(typed) },
            )
        }
        // LazyColumn requires keys to be unique, so suggestion ids must differ. Picking a
        // suggestion opens that title's detail page instead of running a search.
        items(items, key = { it.id }) { s ->
            SuggestRow(
                text = s.title,
                query = typed,
                icon = Icons.Outlined.Movie,
                onClick = {
                    tracker.navigation("search:suggest:${s.id}", "搜索建议·${s.title}", "search")
                    navigator.navigate(Routes.detail(s.id))
                },
            )
        }
    }
}

/**
 * A clickable row with an icon and text, in which the first match of query is drawn in bold
 * primary color. It is internal, so other files in the module can reuse it.
 */
@Composable
internal fun SuggestRow(
    text: String,
    query: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector = Icons.Outlined.Search,
    prefix: String = "",
    onClick: () -> Unit,
) {
    Column(modifier = Modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .heightIn(min = 52.dp)
                .padding(horizontal = CbTheme.spacing.pageHorizontal),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = CbTheme.colors.foregroundSoft,
                modifier = Modifier.size(18.dp))
            // 高亮匹配部分（大小写不敏感）
            val annotated = buildAnnotatedString {
                append(prefix)
                // indexOf with an empty query returns 0, so the isNotEmpty check is what turns
                // highlighting off for the direct row.
                val idx = text.indexOf(query, ignoreCase = true)
                if (query.isNotEmpty() && idx >= 0) {
                    append(text.substring(0, idx))
                    withStyle(SpanStyle(color = CbTheme.colors.primary, fontWeight = FontWeight.SemiBold)) {
                        // Example: for text "Avatar" and query "VAT", idx is 1. "A" stays plain,
                        // "vat" is highlighted in the text's own case, and "ar" stays plain.
                        append(text.substring(idx, idx + query.length))
                    }
                    append(text.substring(idx + query.length))
                } else {
                    append(text)
                }
            }
            Text(
                text = annotated,
                style = MaterialTheme.typography.bodyLarge,
                color = CbTheme.colors.foreground,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 12.dp),
            )
        }
        // 分隔线
        HorizontalDivider(
            color = CbTheme.colors.muted,
            modifier = Modifier.padding(start = 46.dp),
        )
    }
}

// ── 搜索结果 ─────────────────────────────────────────────────────────────────

@Composable
private fun SearchResults(
    viewModel: SearchViewModel,
    query: SearchQuery,
    personName: String?,
) {
    // Paging state, filter dimensions and selected filters go straight into CatalogBrowser, which
    // draws the retry, empty, paging and filter UI.
    val state by viewModel.paging.state.collectAsStateWithLifecycle()
    val dims by viewModel.dims.collectAsStateWithLifecycle()
    val selection by viewModel.selection.collectAsStateWithLifecycle()
    val navigator = LocalAppNavigator.current
    val tracker = rememberTracker()
    val exposureRegistry = rememberExposureRegistry(query)

    // Filter selection, clearing and refresh go back to the view model. keyword becomes null when
    // blank, as in a person search with no text.
    CatalogBrowser(
        state = state,
        dims = dims,
        selection = selection,
        onSelect = viewModel::select,
        onClear = viewModel::clearFilters,
        onRefresh = viewModel::refresh,
        paging = viewModel.paging,
        pageKey = "search",
        exposure = exposureRegistry,
        section = "search",
        keyword = query.keyword.takeIf { it.isNotBlank() },
        emptyMessage = if (query.keyword.isNotBlank()) "没有找到与「${query.keyword}」相关的影片" else "暂无相关作品",
        emptyAction = {
            val onRequest = remember(tracker, navigator) {
                {
                    // Tracked first, then the app navigates to the feedback route with the request
                    // type.
                    tracker.navigation("search:request", "求片", "search")
                    navigator.navigate(Routes.feedback("request"))
                }
            }
            TextButton(onClick = onRequest) {
                Text(text = "求片", color = CbTheme.colors.primary)
            }
        },
        headerTop = {
            val onPickRole = remember(tracker, viewModel) {
                { r: String? ->
                    tracker.navigation("search:person:${r ?: "all"}", roleLabel(r), "search")
                    // A null r means all works. Its tracking id uses "all", and the label comes
                    // from roleLabel.
                    viewModel.selectRole(r)
                }
            }
            val onClear = remember(tracker, viewModel) {
                {
                    tracker.navigation("search:person:clear", "移除人物筛选", "search")
                    // The clear is tracked before the person constraint is removed from the view
                    // model.
                    viewModel.clearPerson()
                }
            }
            ResultHeader(
                query = query,
                personName = personName,
                onPickRole = onPickRole,
                onClearPerson = onClear,
            )
        },
    )
}

/**
 * Any value other than actor or director, null included, is labeled as all works.
 */
private fun roleLabel(r: String?): String = when (r) {
    "actor" -> "参演作品"
    "director" -> "执导作品"
    else -> "全部作品"
}

@Composable
private fun ResultHeader(
    query: SearchQuery,
    personName: String?,
    onPickRole: (String?) -> Unit,
    onClearPerson: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(top = 4.dp)) {
        // Example: personName 张三, role actor and keyword 雨 give 张三的参演作品 · 雨. A blank keyword drops
        // the suffix, and a missing name falls back to 人物.
        val titleText = if (query.personId != null) {
            val name = personName ?: "人物"
            val roleLabel = roleLabel(query.personRole)
            val suffix = query.keyword.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            "${name}的${roleLabel}$suffix"
        } else {
            "搜索：${query.keyword}"
        }
        Text(
            text = titleText,
            style = MaterialTheme.typography.headlineSmall,
            color = CbTheme.colors.foreground,
            modifier = Modifier.padding(horizontal = CbTheme.spacing.pageHorizontal, vertical = 4.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        if (query.personId != null) {
            // 人物作品类型三态 分段器（全部/参演/执导）
            Row(
                modifier = Modifier.padding(
                    horizontal = CbTheme.spacing.pageHorizontal - 4.dp,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // null stands for all. Selection compares query.personRole directly, so a role
                // outside these three highlights no pill.
                val roles = listOf<String?>(null, "actor", "director")
                roles.forEach { r ->
                    val selected = query.personRole == r
                    // Remembered per role, so each pill keeps a stable click lambda until
                    // onPickRole changes.
                    val onClick = remember(onPickRole, r) { { onPickRole(r) } }
                    // The Box gives a touch target at least 48dp tall, while the visible pill is
                    // the smaller padded background on the Text inside. The row's padding is
                    // reduced by 4dp to offset the Box's own 4dp padding.
                    Box(
                        modifier = Modifier
                            .heightIn(min = 48.dp)
                            .clip(RoundedCornerShape(50))
                            .clickable(onClick = onClick)
                            .padding(horizontal = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = roleLabel(r),
                            style = MaterialTheme.typography.labelLarge,
                            color = if (selected) CbTheme.colors.primary else CbTheme.colors.foregroundSoft,
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(
                                    if (selected) CbTheme.colors.primary.copy(alpha = 0.16f) else CbTheme.colors.muted,
                                )
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                        )
                    }
                }
                // Pushes the remove button to the row's end.
                Spacer(Modifier.weight(1f))
                // 移除人物约束 → 退回全站搜索
                TextButton(onClick = onClearPerson) {
                    Text(text = "移除人物筛选", color = CbTheme.colors.foregroundSoft,
                        style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}
