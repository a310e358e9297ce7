/*
 * Holds the editable state of a feedback, title-request or complaint form and sends it through the
 * complaint repository. The saved-state handle is read once, when the state flow is first built,
 * to fix the starting kind, category and any locked target. After that, setKind, edit and reset
 * replace the whole state through update, and submit works from a snapshot of it. submit runs
 * validate, checks the login session, then builds the body with buildRequest and calls repo.submit
 * in viewModelScope. Success records submittedId in the state, while login prompts and toasts go
 * out as one-shot events on a buffered channel.
 */
package tv.weltavia.app.feature.mine

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.repository.ComplaintRepository
import tv.weltavia.app.core.data.session.AuthRepository
import tv.weltavia.app.core.model.ComplaintRequestInfo
import tv.weltavia.app.core.model.ComplaintSubmitRequest
import tv.weltavia.app.core.network.ApiException

/**
 * 意见反馈 ViewModel：``kind`` 经 SavedStateHandle 注入（feedback/request/complaint，其余按 feedback）；
 * 可选 ``targetType``/``targetId`` → 页面进入"投诉已锁定目标"模式，complaint 分类默认为「违规内容」。
 * 各字段上限见类内常量。
 */
@HiltViewModel
class FeedbackFormViewModel
    @Inject
    constructor(
        savedState: SavedStateHandle,
        private val repo: ComplaintRepository,
        private val auth: AuthRepository,
    ) : ViewModel() {
        private val _state =
            MutableStateFlow(
                run {
                    val kind =
                        when (savedState.get<String>("kind")) {
                            "request" -> "request"
                            "complaint" -> "complaint"
                            else -> "feedback"
                        }
                    // A blank targetType counts as absent, so an empty string starts an untargeted
                    // form whose complaint category is empty rather than illegal.
                    val targetType = savedState.get<String>("targetType")?.takeIf { it.isNotBlank() }
                    // targetId goes through toLongOrNull, so a non-numeric id becomes null even
                    // when targetType is set and the form stays locked.
                    FeedbackFormUiState(
                        form =
                            FeedbackForm(
                                kind = kind,
                                category = defaultCategory(kind, hasTarget = targetType != null),
                            ),
                        targetType = targetType,
                        targetId = savedState.get<String>("targetId")?.toLongOrNull(),
                    )
                },
            )
        val state: StateFlow<FeedbackFormUiState> = _state.asStateFlow()

        // With a buffered channel, events sent while nothing collects are held rather than lost.
        // trySend in submit fails without suspending only once that buffer is full.
        private val _events = Channel<FeedbackFormEvent>(Channel.BUFFERED)
        // receiveAsFlow hands each event to a single collector, so two collectors would split the
        // events between them instead of both seeing every one.
        val events: Flow<FeedbackFormEvent> = _events.receiveAsFlow()

        // Switching kind also resets category and confirm and clears errors. For example, a move
        // to complaint with no target leaves category empty, so validate then asks for a choice.
        fun setKind(kind: String) =
            _state.update {
                // Returning the unchanged state keeps a targeted complaint's kind and preselected
                // category fixed.
                if (it.targetType != null) {
                    return@update it
                } // 已锁定目标 → 不切换类型
                it.copy(
                    form = it.form.copy(kind = kind, category = defaultCategory(kind, false), confirm = false),
                    errors = FeedbackErrors(),
                )
            }

        // Every edit clears all errors, so messages from a failed submit stay visible only until
        // the next change.
        fun edit(transform: (FeedbackForm) -> FeedbackForm) =
            _state.update { it.copy(form = transform(it.form), errors = FeedbackErrors()) }

        /** submit()：本地校验 → 未登录发 RequireLogin → buildRequest → repo.submit，成功后记录 submittedId。 */
        fun submit() {
            // The body is built later from this snapshot, so edits made during the request don't
            // change what is sent.
            val st = _state.value
            // A second tap while a request is in flight is ignored.
            if (st.submitting) return
            val errors = validate(st.form)
            // Invalid input only shows errors and sends nothing.
            if (!errors.isEmpty) {
                _state.update { it.copy(errors = errors) }
                return
            }
            // Validation runs before the login check, so an invalid form shows its errors instead
            // of a login prompt.
            if (!auth.session.value.isLoggedIn) {
                _events.trySend(FeedbackFormEvent.RequireLogin)
                return
            }
            // The flag is set before the coroutine starts, so the guard above sees it at once.
            _state.update { it.copy(submitting = true) }
            viewModelScope.launch {
                try {
                    val body = buildRequest(st.form, st.targetType, st.targetId)
                    val res = repo.submit(body)
                    // A non-positive id counts as a failure, so submittedId is only ever set to a
                    // positive id.
                    if (res.id <= 0) throw ApiException("提交失败，请重试", ApiException.Kind.Protocol)
                    _state.update { it.copy(submittedId = res.id) }
                    _events.send(FeedbackFormEvent.Toast(doneTitle(st.form.kind)))
                } catch (e: ApiException) {
                    // An expired token asks for login again instead of toasting. Other API errors
                    // show their own message, or the generic one when it is null.
                    if (e.isTokenExpired) _events.send(FeedbackFormEvent.RequireLogin) else _events.send(FeedbackFormEvent.Toast(e.message ?: "提交失败，请重试"))
                } catch (_: IOException) {
                    _events.send(FeedbackFormEvent.Toast("网络连接失败，请重试"))
                } finally {
                    // Runs on success, on every caught error and on cancellation, so the form
                    // never stays stuck in submitting.
                    _state.update { it.copy(submitting = false) }
                }
            }
        }

        /** reset()：再提交一条 → 清空（保留 kind）+ 回编辑。 */
        fun reset() =
            _state.update {
                // This also drops targetType, targetId and submittedId, so after a reset setKind is
                // no longer locked and a complaint starts with no category.
                FeedbackFormUiState(
                    form = FeedbackForm(kind = it.form.kind, category = defaultCategory(it.form.kind, false)),
                )
            }

        companion object {
            /** 反馈与投诉的正文下限。 */
            const val CONTENT_MIN = 5
            /**
             * Like CONTENT_MIN, these limits are checked by validate against trimmed lengths.
             */
            const val CONTENT_MAX = 2000
            const val REQUEST_NOTE_MAX = 1500
            const val CONTACT_MAX = 200

            /** 默认分类：有目标的 complaint 预选「违规内容」；无目标 complaint 不预选；其余默认 other。 */
            fun defaultCategory(
                kind: String,
                hasTarget: Boolean,
            ): String =
                when {
                    // For example, a complaint opened with a target starts on illegal, one without
                    // a target starts empty, and feedback or request starts on other.
                    kind == "complaint" && hasTarget -> "illegal"
                    kind == "complaint" -> ""
                    else -> "other"
                }

            /**
             * Any kind other than request or complaint gets the feedback text.
             */
            fun doneTitle(kind: String): String =
                when (kind) {
                    "request" -> "求片已提交"
                    "complaint" -> "投诉已提交"
                    else -> "反馈已提交"
                }

            /** 本地校验（trim 后算长度、reqTitle ≤100、年份 1900–[yearMax]、reqDirector/Actors ≤50、描述门槛、投诉确认）。[yearMax] 默认今年+2。 */
            fun validate(
                f: FeedbackForm,
                yearMax: Int = Calendar.getInstance().get(Calendar.YEAR) + 2,
            ): FeedbackErrors {
                val isRequest = f.kind == "request"
                val isComplaint = f.kind == "complaint"
                val title = f.title.trim()
                val year = f.reqYear.trim()
                val content = f.content.trim()
                // Only requests need a title. A title of only spaces trims to empty and fails.
                val errTitle = if (isRequest && (title.isEmpty() || title.length > 100)) "请填写片名（最多 100 字）" else null
                // The year is optional. Because the regex is checked first and || short-circuits,
                // toInt only runs on four digits. So 2024 passes, 99 fails the pattern, and 1899
                // fails the range.
                val errYear =
                    if (isRequest && year.isNotEmpty() && (!year.matches(Regex("^\\d{4}$")) || year.toInt() !in 1900..yearMax)) {
                        "请填写 1900–$yearMax 的四位年份"
                    } else {
                        null
                    }
                val errPeople =
                    if (isRequest && (f.reqDirector.trim().length > 50 || f.reqActors.trim().length > 50)) "导演、演员各最多 50 字" else null
                // This check applies to every kind, requests included, even though buildRequest
                // drops category for them. Their default of other satisfies it.
                val errCategory = if (f.category.isEmpty()) "请选择分类" else null
                // For requests the note is optional with only an upper bound. Other kinds need 5
                // to 2000 trimmed characters, so abcd fails with 4.
                val errContent =
                    if (isRequest) {
                        if (content.length > REQUEST_NOTE_MAX) "补充说明最多 $REQUEST_NOTE_MAX 字" else null
                    } else {
                        if (content.length < CONTENT_MIN) "请至少写 $CONTENT_MIN 个字" else if (content.length > CONTENT_MAX) "最多 $CONTENT_MAX 字" else null
                    }
                val errContact = if (f.contact.trim().length > CONTACT_MAX) "联系方式最多 $CONTACT_MAX 字" else null
                // Only complaints need the confirmation box ticked.
                val errConfirm = if (isComplaint && !f.confirm) "提交投诉前请确认所述属实" else null
                return FeedbackErrors(errTitle, errYear, errPeople, errCategory, errContent, errContact, errConfirm)
            }

            /**
             * 组装提交体，只填本类型相关字段：``request`` 携 ``request_info``（无 ``category``）；``complaint`` 发
             * ``confirm_accuracy=true``，其余类型不发；``category``/``targetType``/``targetId`` 原样；
             * ``contact`` trim 后为空则不发。
             */
            fun buildRequest(
                f: FeedbackForm,
                targetType: String?,
                targetId: Long?,
            ): ComplaintSubmitRequest {
                // reqType and reqArea are sent untrimmed but dropped when blank, while title,
                // director and actors are trimmed.
                val isRequest = f.kind == "request"
                return ComplaintSubmitRequest(
                    kind = f.kind,
                    category = if (isRequest) null else f.category,
                    request =
                        if (isRequest) {
                            // After validate, the year is either empty, which toIntOrNull turns
                            // into null, or a four-digit year in range.
                            ComplaintRequestInfo(
                                title = f.title.trim(),
                                type = f.reqType.takeIf { it.isNotBlank() },
                                area = f.reqArea.takeIf { it.isNotBlank() },
                                year = f.reqYear.trim().toIntOrNull(),
                                director = f.reqDirector.trim().ifEmpty { null },
                                actors = f.reqActors.trim().ifEmpty { null },
                            )
                        } else {
                            null
                        },
                    targetType = targetType,
                    targetId = targetId,
                    confirm = if (f.kind == "complaint") true else null,
                    content = f.content.trim(),
                    contact = f.contact.trim().ifEmpty { null },
                )
            }

            /** 分类选项（key 到显示名）。 */
            val CATEGORY_OPTIONS =
                listOf(
                    "copyright" to "版权",
                    "illegal" to "违规内容",
                    "playback" to "播放问题",
                    "ad" to "广告问题",
                    "other" to "其它",
                )
            val REQUEST_TYPES =
                listOf(
                    "电影",
                    "电视剧",
                    "动漫",
                    "综艺",
                    "纪录片",
                    "其他",
                )
            val REQUEST_AREAS =
                listOf(
                    "中国大陆",
                    "中国香港",
                    "中国台湾",
                    "美国",
                    "英国",
                    "韩国",
                    "日本",
                    "泰国",
                    "其他",
                )
        }
    }
