/*
 * Catalog item that keeps an entry's raw JSON object, encoded by UnknownCatalogItemSerializer.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable(with = UnknownCatalogItemSerializer::class)
data class UnknownCatalogItem(val raw: JsonObject) : CatalogItem
