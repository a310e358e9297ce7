/*
 * Encoding always writes a plain boolean whatever form the decoded input had, so serialized output
 * never keeps the original representation.
 */
package tv.weltavia.app.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder

/** JSON 解碼時以 asYnBoolean 將元素歸一化為 Boolean，無法判定時為 false；其他解碼器直接讀 boolean。 */
object YnBooleanSerializer : KSerializer<Boolean> {
    /**
     * Declared as a BOOLEAN primitive so schema-driven formats treat the field as an ordinary
     * boolean.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("tv.weltavia.YnBoolean", PrimitiveKind.BOOLEAN)

    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeBoolean(value)
    }

    override fun deserialize(decoder: Decoder): Boolean {
        // Reading the whole element lets non-boolean tokens reach asYnBoolean instead of failing
        // inside decodeBoolean.
        if (decoder is JsonDecoder) {
            return decoder.decodeJsonElement().asYnBoolean() ?: false
        }
        return decoder.decodeBoolean()
    }
}
