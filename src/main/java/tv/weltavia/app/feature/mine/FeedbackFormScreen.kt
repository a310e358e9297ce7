/*
 * Renders the form for general feedback, film requests and complaints, and the success view shown
 * after a submission. FeedbackFormRoute collects the FeedbackFormViewModel's state and events and
 * passes them to FeedbackFormScreen, which holds no state of its own. The screen reports each edit
 * as a function from the old FeedbackForm to a new one, and the model applies it. The form's kind
 * picks the title, the fields, the labels and which fields are required. A non-null submittedId
 * replaces the form with DoneView, and a non-null targetType fixes the kind and shows the reported
 * target in place of the kind switcher.
 */
package tv.weltavia.app.feature.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.List
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import tv.weltavia.app.core.designsystem.component.CbPrimaryButton
import tv.weltavia.app.core.designsystem.component.CbTopBar
import tv.weltavia.app.core.designsystem.theme.CbRadius
import tv.weltavia.app.core.designsystem.theme.CbTheme
import tv.weltavia.app.core.designsystem.theme.WeltaViaTheme
import tv.weltavia.app.core.navigation.AppNavigator
import tv.weltavia.app.core.navigation.Routes

@Composable
fun FeedbackFormRoute(
    navigator: AppNavigator,
    model: FeedbackFormViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so it pauses while the screen is below STARTED; each new
    // state value recomposes the screen.
    val state by model.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Keyed on the model, so the collector restarts only when a different ViewModel instance
    // arrives, not on every recomposition.
    LaunchedEffect(model) {
        // Each event from model.events goes to a FeedbackFormEventCollector built from the context
        // and navigator that were current when this effect launched.
        model.events.collect(FeedbackFormEventCollector(ctx, navigator))
    }
    // Edits go through model::edit as transform lambdas, so every change to the form is built on
    // the form the model currently holds, not on a copy held by the UI.
    FeedbackFormScreen(
        state = state,
        onBack = { navigator.back() },
        onMine = { navigator.navigate("feedback/mine") },
        onKind = model::setKind,
        onEdit = model::edit,
        onSubmit = model::submit,
        onOpenTicket = { id -> navigator.navigate(Routes.feedbackDetail(id)) },
        onAgain = model::reset,
    )
}

@Composable
fun FeedbackFormScreen(
    state: FeedbackFormUiState,
    onBack: () -> Unit,
    onMine: () -> Unit,
    onKind: (String) -> Unit,
    onEdit: ((FeedbackForm) -> FeedbackForm) -> Unit,
    onSubmit: () -> Unit,
    onOpenTicket: (Long) -> Unit,
    onAgain: () -> Unit,
) {
    val form = state.form
    val err = state.errors
    // Both flags are false for "feedback" and for any other kind string, and those kinds take the
    // general-feedback branches below.
    val isReq = form.kind == "request"
    val isComplaint = form.kind == "complaint"

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(CbTheme.colors.background),
    ) {
        // The title follows the kind: "request" shows 求片, "complaint" shows 投诉举报, and anything
        // else shows 意见反馈.
        CbTopBar(
            title = when {
                isReq -> "求片"
                isComplaint -> "投诉举报"
                else -> "意见反馈"
            },
            onBack = onBack,
            actions = {
                IconButton(onClick = onMine, modifier = Modifier.size(48.dp)) {
                    Icon(Icons.Outlined.List, contentDescription = null, tint = CbTheme.colors.foreground)
                }
            },
        )

        // Reading submittedId once into a local gives the onOpen lambda a fixed non-null id to
        // pass to onOpenTicket.
        val doneId = state.submittedId
        if (doneId != null) {
            // tab is true only when the screen was not opened for a specific target, and only then
            // does DoneView offer a second submission.
            DoneView(
                kind = form.kind,
                tab = state.targetType == null,
                onOpen = { onOpenTicket(doneId) },
                onAgain = onAgain,
            )
            // Returning from the Column lambda keeps the form out of the composition while the top
            // bar stays visible above the done view.
            return@Column
        }

        // imePadding comes before verticalScroll, so the scrollable area shrinks above the soft
        // keyboard and the lower fields can still be scrolled into view.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
        ) {
            // With no target the user may switch kinds. With a target the line reads, for example,
            // 正在举报：评论 #42 for targetType "comment" and targetId 42; a null targetId leaves nothing
            // after the "#".
            if (state.targetType == null) {
                Spacer(Modifier.height(4.dp))
                Segmented(
                    items = listOf(
                        "feedback" to "意见反馈",
                        "request" to "求片",
                        "complaint" to "投诉",
                    ),
                    selected = form.kind,
                    onChange = onKind,
                )
            } else {
                Text(
                    text = "正在举报：${targetLabel(state.targetType)} #${state.targetId ?: ""}",
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(vertical = 8.dp),
                )
            }

            if (isReq) {
                Field("想看的片名", required = true, error = err.title) {
                    // Each change is cut to 100 characters, so a longer paste is truncated rather
                    // than rejected.
                    Input(
                        value = form.title,
                        onValueChange = { v -> onEdit { it.copy(title = v.take(100)) } },
                        placeholder = "影片原名 / 中文片名，如 奥本海默",
                        isError = err.title != null,
                    )
                }
                Field("类型") {
                    // Type values double as their labels. Tapping the chip that is already
                    // selected sets reqType back to "", so these chips toggle.
                    Chips(
                        options = FeedbackFormViewModel.REQUEST_TYPES.map { it to it },
                        selected = form.reqType,
                        onSelect = { v -> onEdit { it.copy(reqType = if (it.reqType == v) "" else v) } },
                    )
                }
                Field("地区") {
                    Chips(
                        options = FeedbackFormViewModel.REQUEST_AREAS.map { it to it },
                        selected = form.reqArea,
                        onSelect = { v -> onEdit { it.copy(reqArea = if (it.reqArea == v) "" else v) } },
                    )
                }
                Field("年份", error = err.year) {
                    // Only digits are kept, up to four of them; typing "20a245" stores "2024".
                    Input(
                        value = form.reqYear,
                        onValueChange = { v -> onEdit { it.copy(reqYear = v.filter(Char::isDigit).take(4)) } },
                        placeholder = "可选，如 2024",
                        isError = err.year != null,
                        keyboardType = KeyboardType.Number,
                    )
                }
                // Director and actors share err.people, so both inputs turn red together and the
                // one message is shown once under the row instead of inside either Field.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Box(Modifier.weight(1f)) {
                        Field("导演") {
                            Input(form.reqDirector, { v -> onEdit { it.copy(reqDirector = v.take(50)) } }, "可选", isError = err.people != null)
                        }
                    }
                    Box(Modifier.weight(1f)) {
                        Field("演员") {
                            Input(form.reqActors, { v -> onEdit { it.copy(reqActors = v.take(50)) } }, "可选，空格分隔", isError = err.people != null)
                        }
                    }
                }
                err.people?.let { ErrorText(it) }
            }

            if (isComplaint) {
                Field("分类", required = true, error = err.category) {
                    // Unlike the request chips, a category tap only ever sets the value, so once a
                    // category is picked it can be changed but not cleared.
                    Chips(
                        options = FeedbackFormViewModel.CATEGORY_OPTIONS,
                        selected = form.category,
                        onSelect = { v -> onEdit { it.copy(category = v) } },
                    )
                }
            }

            val contentLabel = when {
                isReq -> "补充说明"
                isComplaint -> "投诉说明"
                else -> "反馈内容"
            }
            // Content is required for every kind except requests. minLen is 0 for requests, but
            // only the non-request placeholder and counter text interpolate it.
            Field(contentLabel, required = !isReq, error = err.content) {
                val minLen = if (isReq) 0 else FeedbackFormViewModel.CONTENT_MIN
                Input(
                    value = form.content,
                    onValueChange = { v -> onEdit { it.copy(content = v.take(FeedbackFormViewModel.CONTENT_MAX)) } },
                    placeholder = when {
                        isReq -> "想补充的说明（版本、片长、其它备注等）"
                        isComplaint -> "简要说明投诉缘由（不少于 $minLen 字）"
                        else -> "使用过程中遇到的问题、建议或改进点…（不少于 $minLen 字）"
                    },
                    isError = err.content != null,
                    minLines = 3,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = if (isReq) "${form.content.length} / 500" else "至少 $minLen 字 · ${form.content.length} / 500",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.End,
                    color = CbTheme.colors.foregroundSoft,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Contact is optional but can still carry a validation message from the model through
            // err.contact.
            Field("联系方式", error = err.contact) {
                Input(
                    value = form.contact,
                    onValueChange = { v -> onEdit { it.copy(contact = v.take(210)) } },
                    placeholder = "可选：邮箱 / Telegram 等，便于客服联系你",
                    isError = err.contact != null,
                )
            }

            if (isComplaint) {
                // The whole row toggles confirm and has at least a 48dp touch target. The
                // Checkbox's own callback sets the checked value it reports instead of flipping
                // the current one.
                Row(
                    modifier = Modifier
                        .heightIn(min = 48.dp)
                        .clip(RoundedCornerShape(CbRadius.md))
                        .clickable { onEdit { it.copy(confirm = !it.confirm) } },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = form.confirm,
                        onCheckedChange = { c -> onEdit { it.copy(confirm = c) } },
                        colors = CheckboxDefaults.colors(
                            checkedColor = CbTheme.colors.primary,
                            uncheckedColor = CbTheme.colors.border,
                            checkmarkColor = CbTheme.colors.onPrimary,
                        ),
                    )
                    Text(
                        text = "我确认所述属实",
                        color = CbTheme.colors.foreground,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The confirm error is drawn under the checkbox row, because that row is not
                // wrapped in a Field.
                err.confirm?.let { ErrorText(it) }
            }

            Spacer(Modifier.height(20.dp))
            // While state.submitting is true the label switches to 提交中… and loading is passed to
            // the button; whether taps are ignored then depends on CbPrimaryButton and the model's
            // submit.
            CbPrimaryButton(
                text = if (state.submitting) "提交中…" else "提交",
                onClick = onSubmit,
                loading = state.submitting,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "提交后可在「我的反馈」查看处理进度；客服回复时会通过消息通知你。",
                color = CbTheme.colors.foregroundSoft,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // navigationBarsPadding on an empty Spacer gives it the height of the navigation bar
            // inset, so the last text can scroll clear of the system bar.
            Spacer(Modifier.navigationBarsPadding())
        }
    }
}

// ── 子组件 ──────────────────────────────────────────────────────────────────

@Composable
private fun DoneView(kind: String, tab: Boolean, onOpen: () -> Unit, onAgain: () -> Unit) {
    // The icon, title and hint are centred vertically in the space left under the top bar; the
    // title text comes from FeedbackFormViewModel.doneTitle for the kind.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(84.dp)
                .clip(CircleShape)
                .background(Color(0xFF34D399).copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.CheckCircle,
                contentDescription = null,
                tint = Color(0xFF34D399),
                modifier = Modifier.size(44.dp),
            )
        }
        Spacer(Modifier.height(16.dp))
        Text(
            text = FeedbackFormViewModel.doneTitle(kind),
            color = CbTheme.colors.foreground,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(8.dp))
        // The conditional is the right operand of +, so only kind "request" gets the second line,
        // joined with a newline; other kinds get just the shared sentence.
        val hint = "可在「我的反馈」查看处理进度；客服回复时，消息通知会提醒你。" +
            if (kind == "request") "\n我们会核对剧名和版本，是否收录及上线时间以实际处理结果为准。" else ""
        Text(
            text = hint,
            color = CbTheme.colors.foregroundSoft,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        CbPrimaryButton(
            text = "查看处理进度",
            onClick = onOpen,
            modifier = Modifier.fillMaxWidth(),
        )
        // Without tab, only the progress button is offered, so a targeted report cannot be
        // repeated from here.
        if (tab) {
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = onAgain,
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp),
            ) { Text("再提交一条") }
        }
    }
}

/** 分段切换。 */
@Composable
private fun Segmented(
    items: List<Pair<String, String>>,
    selected: String,
    onChange: (String) -> Unit,
) {
    // Each pair is (value, label); weight(1f) gives every segment equal width across the row.
    val c = CbTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(CbRadius.lg))
            .background(c.muted)
            .padding(4.dp),
    ) {
        for ((value, label) in items) {
            // A segment is active when its value equals selected; tapping the active segment still
            // calls onChange with the same value.
            val active = value == selected
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 44.dp)
                    .clip(RoundedCornerShape(CbRadius.md))
                    .background(if (active) c.card else Color.Transparent)
                    .then(
                        if (active) Modifier.border(1.dp, c.primary.copy(alpha = 0.7f), RoundedCornerShape(CbRadius.md))
                        else Modifier,
                    )
                    .clickable { onChange(value) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (active) c.foreground else c.foregroundSoft,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
    }
}

/**
 * Stacks a label, a red " *" when required, the caller's content and, if error is non-null, an
 * ErrorText under that content, with 18dp above the whole block.
 */
@Composable
private fun Field(
    label: String,
    required: Boolean = false,
    error: String? = null,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
    ) {
        Row {
            Text(
                text = label,
                color = CbTheme.colors.foreground,
                style = MaterialTheme.typography.titleSmall,
            )
            if (required) {
                Text(
                    text = " *",
                    color = CbTheme.colors.brandHot,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        content()
        error?.let { ErrorText(it) }
    }
}

/**
 * Used by Field and also called directly for messages that belong to a row of inputs rather than
 * to one Field.
 */
@Composable
private fun ErrorText(msg: String) {
    Text(
        text = msg,
        color = CbTheme.colors.destructive,
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(top = 4.dp),
    )
}

/** 输入框：minLines 为 1 时单行。 */
@Composable
internal fun Input(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isError: Boolean,
    minLines: Int = 1,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    // singleLine is set only when minLines is 1, so the content field with minLines 3 wraps and
    // grows. errorContainerColor matches the card colour, so an error changes only the border.
    val c = CbTheme.colors
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        placeholder = {
            Text(placeholder, color = c.foregroundSoft.copy(alpha = 0.7f), style = MaterialTheme.typography.bodyMedium)
        },
        singleLine = minLines == 1,
        minLines = minLines,
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        textStyle = MaterialTheme.typography.bodyMedium,
        shape = RoundedCornerShape(CbRadius.lg),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.foreground,
            unfocusedTextColor = c.foreground,
            focusedContainerColor = c.card,
            unfocusedContainerColor = c.card,
            errorContainerColor = c.card,
            focusedBorderColor = c.primary,
            unfocusedBorderColor = c.secondary,
            errorBorderColor = c.destructive,
            cursorColor = c.primary,
        ),
    )
}

/** 选项 chips，点选即回调所选值。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Chips(
    options: List<Pair<String, String>>,
    selected: String,
    onSelect: (String) -> Unit,
) {
    // FlowRow wraps chips onto new lines with 8dp gaps both ways; RoundedCornerShape(50) is 50
    // percent of the height, which makes each chip a pill.
    val c = CbTheme.colors
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        for ((value, label) in options) {
            // Selection compares values, not labels, so a selected value missing from options
            // leaves every chip inactive.
            val active = value == selected
            Box(
                modifier = Modifier
                    .heightIn(min = 40.dp)
                    .clip(RoundedCornerShape(50))
                    .background(if (active) c.primary.copy(alpha = 0.18f) else c.card)
                    .border(1.dp, if (active) c.primary.copy(alpha = 0.7f) else c.secondary, RoundedCornerShape(50))
                    .clickable { onSelect(value) }
                    .padding(horizontal = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (active) c.primary else c.foregroundSoft,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** 求片表单预览。 */
@Preview
@Composable
private fun FeedbackRequestPreview() {
    // Shows the request variant with default state; every callback is a no-op, so typing or
    // tapping in the preview does not change the form.
    WeltaViaTheme {
        FeedbackFormScreen(
            state = FeedbackFormUiState(form = FeedbackForm(kind = "request")),
            onBack = {},
            onMine = {},
            onKind = {},
            onEdit = {},
            onSubmit = {},
            onOpenTicket = {},
            onAgain = {},
        )
    }
}

/**
 * Unknown or null target types fall back to 内容; for example "danmaku" shows 弹幕 and "video" shows
 * 内容.
 */
private fun targetLabel(t: String?): String = when (t) {
    "media" -> "影片"
    "comment" -> "评论"
    "danmaku" -> "弹幕"
    "episode" -> "剧集"
    else -> "内容"
}
