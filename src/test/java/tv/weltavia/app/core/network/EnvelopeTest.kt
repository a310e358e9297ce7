/*
 * Checks the Envelope codec. seal and open take a request id and a key. decodeResponse reads a
 * plain error object as it is and opens sealed answers with the same id and key.
 */
package tv.weltavia.app.core.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import tv.weltavia.app.core.network.envelope.Envelope
import tv.weltavia.app.core.network.envelope.EnvelopeException

class EnvelopeTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun sealedBodyOpensOnlyWithTheSameRequestIdAndKey() {
        val rid = Envelope.newRequestId()
        val sealed = Envelope.seal("""{"a":"影片"}""", rid, "k1")
        // Non-ASCII text survives the round trip unchanged.
        assertEquals("""{"a":"影片"}""", Envelope.open(sealed, rid, "k1"))
        // a fresh IV each time: the same body never seals to the same text
        assertNotEquals(sealed, Envelope.seal("""{"a":"影片"}""", rid, "k1"))
        // A wrong key and a fresh request id both fail to open, so the request id is bound into
        // the seal as well as the key.
        assertThrows { Envelope.open(sealed, rid, "k2") }
        assertThrows { Envelope.open(sealed, Envelope.newRequestId(), "k1") }
    }

    @Test
    fun decodeResponseTakesPlainErrorsAndOpensSealedAnswers() {
        val rid = Envelope.newRequestId()
        val plain = Envelope.decodeResponse("""{"status":"n","error":"过期","errorCode":"2002"}""", rid, "k", json)
        // The errorCode string "2002" comes back as a number.
        assertEquals(JsonPrimitive(2002L), plain["errorCode"])
        val sealed = Envelope.seal("""{"status":"y","data":{"x":1}}""", rid, "k")
        assertEquals("y", (Envelope.decodeResponse(sealed, rid, "k", json)["status"] as JsonPrimitive).content)
        // plain JSON that is not the error protocol is refused rather than trusted
        assertThrows { Envelope.decodeResponse("""{"status":"y","data":{}}""", rid, "k", json) }
    }

    /**
     * Catches only EnvelopeException, so any other exception escapes and fails the test.
     */
    private fun assertThrows(block: () -> Unit) {
        try {
            block()
        } catch (e: EnvelopeException) {
            return
        }
        throw AssertionError("expected EnvelopeException")
    }
}
