package tv.weltavia.app.core.tracking.engine

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * 一行埋点事件。[payload] 为开放 JSON 对象，省略时为空对象。
 */
@Serializable
data class TrackRow(
    val event: String,
    val uid: String = "",
    @SerialName("device_id") val deviceId: String,
    val sid: String,
    val page: String = "",
    val payload: JsonObject = JsonObject(emptyMap()),
    val ts: Long,
)
