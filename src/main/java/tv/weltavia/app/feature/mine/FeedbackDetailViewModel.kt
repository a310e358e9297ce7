/*
 * Loads one complaint's detail using the id from the saved navigation state and lets the user
 * append replies to it. load runs once from init and again on retry; it puts either the detail or
 * an error text into state, then refreshes the unread count. setDraft and send share the draft in
 * state, and send needs a loaded detail. Results of sending are reported once through the buffered
 * toasts channel.
 */
package tv.weltavia.app.feature.mine

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.notification.UnreadCountProvider
import tv.weltavia.app.core.data.repository.ComplaintRepository
import tv.weltavia.app.core.network.ApiException

/**
 * 反馈详情 + 追加回复。
 */
@HiltViewModel
class FeedbackDetailViewModel @Inject constructor(
    savedState: SavedStateHandle,
    private val repo: ComplaintRepository,
    private val unread: UnreadCountProvider,
) : ViewModel() {

    /**
     * A missing or non-numeric route argument becomes null, which load turns into the not-found
     * error without calling the repository.
     */
    private val id: Long? = savedState.get<String>("id")?.toLongOrNull()

    private val _state = MutableStateFlow(FeedbackDetailUiState())
    val state: StateFlow<FeedbackDetailUiState> = _state.asStateFlow()

    private val _toasts = Channel<String>(Channel.BUFFERED)
    val toasts: Flow<String> = _toasts.receiveAsFlow()

    init {
        load()
    }

    fun load() {
        val cid = id
        if (cid == null) {
            _state.update { it.copy(error = "这条反馈不存在", loading = false) }
            return
        }
        viewModelScope.launch {
            // Clears any earlier error so a retry starts clean, while the detail already shown is
            // kept during the reload.
            _state.update { it.copy(loading = true, error = null) }
            try {
                val detail = repo.detail(cid)
                _state.update { it.copy(detail = detail, loading = false) }
                // 详情加载后刷新一次角标
                unread.refresh()
            } catch (e: IOException) {
                _state.update {
                    it.copy(loading = false, error = (e as? ApiException)?.message ?: "加载失败，请重试")
                }
            }
        }
    }

    /**
     * The 2050 cap is above REPLY_MAX, so a 2030-character draft is kept here and is only rejected
     * by send with the maximum-length error.
     */
    fun setDraft(v: String) = _state.update { it.copy(draft = v.take(2050), draftError = null) }

    fun send() {
        val s = _state.value
        val d = s.detail ?: return
        // sending is set before the coroutine starts, so a second tap while a reply is in flight
        // returns here.
        if (s.sending) return

        // Length checks use the trimmed text, so "  abcd  " counts as 4 and fails the 5-character
        // minimum.
        val text = s.draft.trim()
        val err = when {
            text.length < REPLY_MIN -> "请至少写 $REPLY_MIN 个字"
            text.length > REPLY_MAX -> "最多 $REPLY_MAX 字"
            else -> null
        }
        if (err != null) {
            _state.update { it.copy(draftError = err) }
            return
        }

        _state.update { it.copy(sending = true) }
        viewModelScope.launch {
            try {
                val r = repo.reply(id = d.id, content = text)
                // Appends the returned message to the loaded list and takes the server's status,
                // and the draft is cleared only on success.
                _state.update {
                    it.copy(
                        sending = false,
                        draft = "",
                        detail = it.detail?.copy(
                            messages = it.detail.messages + r.message,
                            status = r.status,            // 后端回最新 status
                        ),
                    )
                }
                _toasts.send("已发送，客服会尽快查看")
            } catch (e: IOException) {
                // The draft is left as it was so the user can send it again.
                _state.update { it.copy(sending = false) }
                _toasts.send((e as? ApiException)?.message ?: "发送失败，请重试")
            }
        }
    }

    companion object {
        const val REPLY_MIN = 5
        const val REPLY_MAX = 2000
    }
}
