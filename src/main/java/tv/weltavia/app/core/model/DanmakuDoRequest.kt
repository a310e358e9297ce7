/*
 * Serializable request body for a danmaku: a required object id and content, plus optional fields
 * that default to null.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only objectId and subId are renamed to snake_case keys; the other properties serialize under
 * their own names.
 */
@Serializable
data class DanmakuDoRequest(
    @SerialName("object_id") val objectId: Long,
    val content: String,
    @SerialName("sub_id") val subId: Long? = null,
    val pos: Double? = null,
    val size: Int? = null,
    val color: Long? = null,
    val pool: Int? = null,
)
