/*
 * Works only with JSON formats: both methods cast the decoder or encoder to its JSON form, so any
 * other format throws a cast exception.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject

// Keeps the raw JSON of an unrecognised catalog entry and writes it back unchanged.
internal object UnknownCatalogItemSerializer : KSerializer<UnknownCatalogItem> {
    /**
     * Uses JsonObject's descriptor, since the value is read and written as a plain JSON object.
     */
    override val descriptor = JsonObject.serializer().descriptor
    /**
     * Decodes the whole element first; asObjectOrEmpty then turns it into the stored object.
     */
    override fun deserialize(decoder: Decoder): UnknownCatalogItem =
        UnknownCatalogItem((decoder as JsonDecoder).decodeJsonElement().asObjectOrEmpty())
    override fun serialize(encoder: Encoder, value: UnknownCatalogItem) {
        (encoder as JsonEncoder).encodeJsonElement(value.raw)
    }
}
