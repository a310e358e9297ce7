package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A titled block of catalog items. [layout] carries display hints such as
 * `kind` and `orientation`.
 *
 * A block whose [kind] is `"ad_block"` ([isAdBlock] == true) is an ad slot
 * rather than content.
 */
@Serializable
data class NavBlock(
    val id: Long = 0,
    val name: String = "",
    val subtitle: String? = null,
    val kind: String? = null,
    val code: String? = null,
    val layout: JsonObject = JsonObject(emptyMap()),
    val items: List<CatalogItem> = emptyList(),
) {
    /**
     * Case-sensitive match; a null kind counts as content.
     */
    val isAdBlock: Boolean get() = kind == "ad_block"
    /**
     * Null if the key is absent or not a primitive; a JSON null gives the text "null".
     */
    val layoutKind: String? get() = (layout["kind"] as? JsonPrimitive)?.content
    val orientation: String? get() = (layout["orientation"] as? JsonPrimitive)?.content
}
