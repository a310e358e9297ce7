/*
 * Holds one layer entry: its type string and untouched JSON payload.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.json.JsonElement

data class SiteLayer(
    val type: String,
    val data: JsonElement?,
) {
    /**
     * Type strings named here; type itself is not restricted to them.
     */
    companion object {
        const val TYPE_AD = "adv"
        const val TYPE_APP = "app"
        const val TYPE_NOTICE = "notice"
    }
}
