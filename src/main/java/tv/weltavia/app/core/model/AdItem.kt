/*
 * Serializable ad entry in the catalog; every field has a default, so missing JSON keys still
 * decode, and cover_portrait and video_url map from snake_case names.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AdItem(
    val kind: String = KIND,
    val id: Long = 0,
    val title: String = "",
    val cover: String = "",
    @SerialName("cover_portrait") val coverPortrait: String? = null,
    val link: String = "",
    val cta: String? = null,
    val advertiser: String? = null,
    @SerialName("video_url") val videoUrl: String? = null,
) : CatalogItem {

    companion object {
        /**
         * Default for kind when an AdItem is built or decoded without one.
         */
        const val KIND = "ad"
    }
}
