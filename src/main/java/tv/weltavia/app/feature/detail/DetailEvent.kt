/*
 * One-off detail-screen events: every case except RequireLogin carries exactly one string payload.
 */
package tv.weltavia.app.feature.detail

/** 详情页一次性事件：提示 / 导航 / 分享 / 打开链接 / 要求登录 */
sealed interface DetailEvent {
    data class Toast(val message: String) : DetailEvent
    data class Navigate(val route: String) : DetailEvent
    data class Share(val text: String) : DetailEvent
    data class OpenLink(val link: String) : DetailEvent
    data object RequireLogin : DetailEvent
}
