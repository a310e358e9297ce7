/*
 * Serializable response: an untyped JSON filter, SEO info and blocks, each defaulted so missing
 * keys still decode.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class NavBlockResponse(
    val filter: JsonObject = JsonObject(emptyMap()),
    val seo: SeoInfo = SeoInfo(),
    val blocks: List<NavBlock> = emptyList()
)
