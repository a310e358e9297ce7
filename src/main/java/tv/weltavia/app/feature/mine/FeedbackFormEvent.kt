/*
 * Sealed, so a when over these events must handle both Toast and RequireLogin.
 */
package tv.weltavia.app.feature.mine

/** 反馈表单的一次性事件：短提示，或要求先登录。 */
sealed interface FeedbackFormEvent {
    data class Toast(val message: String) : FeedbackFormEvent

    data object RequireLogin : FeedbackFormEvent
}
