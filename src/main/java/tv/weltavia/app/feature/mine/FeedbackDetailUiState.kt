package tv.weltavia.app.feature.mine

import tv.weltavia.app.core.model.ComplaintDetail

/**
 * 反馈详情页 UI 状态。
 */
data class FeedbackDetailUiState(
    val detail: ComplaintDetail? = null,
    val loading: Boolean = true,
    /** null 正常；非 null 表示加载失败的错误文案 */
    val error: String? = null,
    /** 追加回复草稿 */
    val draft: String = "",
    val draftError: String? = null,
    val sending: Boolean = false,
)
