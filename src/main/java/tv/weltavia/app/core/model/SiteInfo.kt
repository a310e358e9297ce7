/*
 * Turns a loosely shaped JSON site configuration into typed values, with missing or mistyped
 * fields falling back to defaults instead of failing. The companion parse reads the root object
 * once, builds the header, lists, feature flags and tracker from it, and keeps the root in raw so
 * unmapped keys stay reachable. isFeatureEnabled answers flag lookups against the parsed map.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Every parameter has a default, so SiteInfo() is a usable empty configuration.
 */
data class SiteInfo(
    val header: SiteHeader = SiteHeader(),
    val siteUrl: String = "",
    val imgKey: String = "",
    val imageDomain: String = "",
    val serviceLink: String = "",
    val groupLink: String = "",
    val permanentUrl: String = "",
    val backupUrl: String = "",
    val contactUs: String = "",
    val hotKeywords: List<HotKeyword> = emptyList(),
    val menus: List<SiteMenu> = emptyList(),
    val layers: List<SiteLayer> = emptyList(),
    val features: Map<String, Boolean> = emptyMap(),
    val tracker: TrackerConfig? = null,
    val customerServiceEnabled: Boolean = false,
    val raw: JsonObject = JsonObject(emptyMap()),
) {

    /**
     * Only an explicit false disables a feature: a key that is absent, or whose value asYnBoolean
     * returned null for during parse, counts as enabled. Example: with features = {"chat" to
     * false}, isFeatureEnabled("chat") is false and isFeatureEnabled("vote") is true.
     */
    fun isFeatureEnabled(key: String): Boolean = features[key] != false

    companion object {
        fun parse(json: JsonElement): SiteInfo {
            val root = json.asObjectOrEmpty()

            val headerObj = root["header"].asObjectOrEmpty()
            // ogImage falls back to img only when og_image yields null, and a missing img then
            // gives an empty string.
            val header = SiteHeader(
                siteTitle = headerObj["site_title"].asStringOrNull().orEmpty(),
                keywords = headerObj["keywords"].asStringOrNull().orEmpty(),
                description = headerObj["description"].asStringOrNull().orEmpty(),
                ogImage = headerObj["og_image"].asStringOrNull()
                    ?: headerObj["img"].asStringOrNull().orEmpty(),
            )

            // Scalar strings become empty when missing. features keeps only entries asYnBoolean
            // can read. tracker is null unless "tracker" is a JSON object, and its own fields stay
            // nullable. customerServiceEnabled defaults to false.
            return SiteInfo(
                header = header,
                siteUrl = root["site_url"].asStringOrNull().orEmpty(),
                imgKey = root["img_key"].asStringOrNull().orEmpty(),
                imageDomain = root["image_domain"].asStringOrNull().orEmpty(),
                serviceLink = root["service_link"].asStringOrNull().orEmpty(),
                groupLink = root["group_link"].asStringOrNull().orEmpty(),
                permanentUrl = root["permanent_url"].asStringOrNull().orEmpty(),
                backupUrl = root["backup_url"].asStringOrNull().orEmpty(),
                contactUs = root["contact_us"].asStringOrNull().orEmpty(),
                hotKeywords = root["keywords"].asArrayOrEmpty().mapNotNull {
                    // Array elements that are not JSON objects are skipped rather than turned into
                    // blank entries, and menus and layers below do the same.
                    val obj = it as? JsonObject ?: return@mapNotNull null
                    HotKeyword(
                        id = obj["id"].asStringOrNull().orEmpty(),
                        name = obj["name"].asStringOrNull().orEmpty(),
                    )
                },
                menus = root["menus"].asArrayOrEmpty().mapNotNull {
                    val obj = it as? JsonObject ?: return@mapNotNull null
                    SiteMenu(
                        name = obj["name"].asStringOrNull().orEmpty(),
                        navId = obj["nav_id"].asStringOrNull().orEmpty(),
                        code = obj["code"].asStringOrNull().orEmpty(),
                        extend = obj["extend"].asStringOrNull().orEmpty(),
                        link = obj["link"].asStringOrNull().orEmpty(),
                    )
                },
                layers = root["layers"].asArrayOrEmpty().mapNotNull {
                    val obj = it as? JsonObject ?: return@mapNotNull null
                    // data keeps the raw element, null when the key is absent, so each layer type
                    // can read its own shape.
                    SiteLayer(
                        type = obj["type"].asStringOrNull().orEmpty(),
                        data = obj["data"],
                    )
                },
                features = root["features"].asObjectOrEmpty().mapNotNull { (key, value) ->
                    value.asYnBoolean()?.let { key to it }
                }.toMap(),
                tracker = (root["tracker"] as? JsonObject)?.let { t ->
                    TrackerConfig(
                        endpoint = t["endpoint"].asStringOrNull(),
                        siteKey = t["siteKey"].asStringOrNull(),
                        appId = t["appId"].asStringOrNull(),
                        channel = t["channel"].asStringOrNull(),
                    )
                },
                customerServiceEnabled = root["center_customer_status"].asYnBoolean() ?: false,
                raw = root,
            )
        }
    }
}
