package tv.weltavia.app.core.data.ops

import kotlinx.serialization.json.JsonObject

import tv.weltavia.app.core.model.SiteInfo
import tv.weltavia.app.core.model.asStringOrNull

/**
 * App-layer ads, read from layers with `type == "adv"`. The trimmed `content`
 * string is kept as the ad image.
 */
data class SplashAd(
    val id: String,
    val name: String,
    val image: String,
    val link: String,
) {
    companion object {
        const val SLOT_KEY = "app_layer"

        /** 站点信息里的广告列表（`type == "adv"`），跳过 `content` 为空的项。 */
        fun fromLayers(info: SiteInfo): List<SplashAd> =
            info.layers.filter { it.type == "adv" }.mapNotNull { layer ->
                val obj = layer.data as? JsonObject ?: return@mapNotNull null
                // Missing or whitespace-only content trims to empty, so the ad is skipped; the
                // trimmed content is what becomes the image.
                val html = obj["content"].asStringOrNull()?.trim().orEmpty()
                if (html.isEmpty()) return@mapNotNull null
                // Id, name and link fall back to empty strings when absent.
                SplashAd(
                    id = obj["id"].asStringOrNull().orEmpty(),
                    name = obj["name"].asStringOrNull().orEmpty(),
                    image = html,
                    link = obj["link"].asStringOrNull()?.trim().orEmpty(),
                )
            }
    }
}
