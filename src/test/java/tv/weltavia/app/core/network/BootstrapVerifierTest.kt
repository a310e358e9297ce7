package tv.weltavia.app.core.network

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.weltavia.app.core.network.bootstrap.BootstrapVerifier
import tv.weltavia.app.core.network.bootstrap.BootstrapVerifier.Result

class BootstrapVerifierTest {
    private val json = Json { ignoreUnknownKeys = true }
    private val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val other = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val verifier = BootstrapVerifier("weltavia", listOf("not a key", b64(pair.public.encoded)), json)

    @Test
    fun signedDocumentForThisSiteIsAccepted() {
        val r = verifier.verify(document("""{"v":1,"site":"weltavia","issued_at":1700000000,"domains":[" https://a.example ","https://a.example","https://b.example"]}"""))
        assertTrue(r is Result.Ok)
        assertEquals(listOf("https://a.example", "https://b.example"), (r as Result.Ok).config.domains)
    }

    @Test
    fun documentsThatFailAnyStepAreRejected() {
        val payload = """{"v":1,"site":"weltavia","issued_at":1700000000,"domains":[]}"""
        assertRejected(document(payload, other.private))
        assertRejected(document("""{"v":1,"site":"other","issued_at":1700000000,"domains":[]}"""))
        assertRejected(document(payload).replace("\"v\":1", "\"v\":2"))
        assertRejected(document("""{"v":1,"site":"weltavia","issued_at":"1700000000"}"""))
        assertRejected("{" + " ".repeat(BootstrapVerifier.MAX_ENVELOPE_CHARS) + "}")
        assertTrue(BootstrapVerifier("weltavia", emptyList(), json).verify(document(payload)) is Result.Rejected)
    }

    private fun assertRejected(raw: String) = assertTrue(verifier.verify(raw) is Result.Rejected)

    private fun document(payload: String, key: PrivateKey = pair.private): String {
        val bytes = payload.toByteArray()
        val sig = Signature.getInstance("SHA256withECDSA").apply { initSign(key); update(bytes) }.sign()
        return """{"v":1,"payload":"${b64(bytes)}","sig":"${b64(sig)}"}"""
    }

    private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)
}
