package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Block detail: layout, filter, order tabs and SEO info. */
@Serializable
data class BlockDetailResponse(
    val id: Long = 0,
    val name: String = "",
    val layout: JsonObject = JsonObject(emptyMap()),
    val filter: JsonObject = JsonObject(emptyMap()),
    val orders: List<OrderTab> = emptyList(),
    val seo: SeoInfo = SeoInfo(),
)
