package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 用户信息。
 */
@Serializable
data class UserInfo(
    @SerialName("user_id") val userId: String = "",
    val username: String = "",
    @SerialName("login_name") val loginName: String = "",
    val nickname: String = "",
    val headico: String? = null,
    @SerialName("is_vip") @Serializable(with = YnBooleanSerializer::class) val isVip: Boolean = false,
    val balance: String = "0",
    @SerialName("register_date") val registerDate: String = "",
    @SerialName("qr_credential") val qrCredential: String = "",
)
