package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable

/** 지역 항목: 이름([name])과 건수([count]). */
@Serializable
data class AreaItem(val name: String = "", val count: Long = 0)
