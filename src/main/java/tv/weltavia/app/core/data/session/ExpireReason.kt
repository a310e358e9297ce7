package tv.weltavia.app.core.data.session

/** 登录失效的原因；[message] 为展示给用户的说明。 */
enum class ExpireReason(val message: String) {
    /** 令牌失效且没有记住的账号可用于自动重新登录。 */
    NoRememberedAccount("登录已失效，请重新登录"),

    /** 短时间内被反复顶掉：账号已在其他设备登录。 */
    KickedByOtherDevice("账号已在其他设备登录"),

    /** 记住的账号被服务端拒绝（密码已改或凭证已失效）。 */
    CredentialRejected("登录凭据已失效，请重新登录"),

    /** 服务端在设备登录时告知登录态已被取消。 */
    ServerReported("登录状态已过期，请重新登录"),
}
