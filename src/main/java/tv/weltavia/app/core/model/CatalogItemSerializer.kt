package tv.weltavia.app.core.model

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

object CatalogItemSerializer : JsonContentPolymorphicSerializer<CatalogItem>(CatalogItem::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<CatalogItem> {
        // Non-object elements get a null kind and so go to MediaCard.
        val kind = (element as? JsonObject)?.get("kind")?.let {
            // A non-primitive `kind` is treated as if it were absent.
            runCatching { it.jsonPrimitive.content }.getOrNull()
        }
        // A JSON null kind has content "null", so it selects UnknownCatalogItem, not MediaCard.
        return when (kind) {
            "ad" -> AdItem.serializer()
            // Only an absent kind reaches here.
            null -> MediaCard.serializer()
            // Unknown kinds fall back to UnknownCatalogItem instead of
            // throwing, so the JSON parse still succeeds.
            else -> UnknownCatalogItem.serializer()
        }
    }
}
