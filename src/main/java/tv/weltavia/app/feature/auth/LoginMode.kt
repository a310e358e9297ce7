/*
 * Login methods offered, each carrying the label shown for it.
 */
package tv.weltavia.app.feature.auth

enum class LoginMode(val label: String) {
    Password("账号密码登录"),   // 常规：用户名 + 密码
    Credential("账号凭证登录"),
}
