package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 弹幕列表的请求体。
 */
@Serializable
data class DanmakuListRequest(
    @SerialName("object_id")
    val objectId: Long,
    @SerialName("sub_id")
    val subId: Long? = null,
    @SerialName("start_pos")
    val startPos: Int? = null,
    @SerialName("end_pos")
    val endPos: Int? = null
)
