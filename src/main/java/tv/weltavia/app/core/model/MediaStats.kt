package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// { total, new_this_week, compilation_total }
@Serializable
data class MediaStats(
    val total: Long = 0,
    @SerialName("new_this_week") val newThisWeek: Long = 0,
    @SerialName("compilation_total") val compilationTotal: Long = 0,
)
