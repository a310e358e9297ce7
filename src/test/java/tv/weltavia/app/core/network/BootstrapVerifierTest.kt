/*
 * Signs bootstrap documents with freshly generated P-256 keys and checks BootstrapVerifier's
 * verdicts. It then runs BootstrapRepository over two sources that an OkHttp interceptor serves
 * from a map. document() builds the envelope the verifier reads: the payload JSON and its ECDSA
 * signature, each Base64 encoded. The repository test shares one HostSelector, so an accepted
 * document's domains can be seen among its candidates.
 */
package tv.weltavia.app.core.network

import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository.Outcome
import tv.weltavia.app.core.network.bootstrap.BootstrapVerifier
import tv.weltavia.app.core.network.bootstrap.InMemoryBootstrapStore
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.network.bootstrap.BootstrapVerifier.Result

class BootstrapVerifierTest {
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * Two P-256 key pairs: the verifier trusts pair but not other, so signing with other.private
     * gives a valid signature from an unknown key.
     */
    private val pair = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    private val other = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
    /**
     * The first trusted key cannot be parsed, yet documents signed by pair are accepted, so a bad
     * entry does not stop the next key from being tried.
     */
    private val verifier = BootstrapVerifier("weltavia", listOf("not a key", b64(pair.public.encoded)), json)

    @Test
    fun signedDocumentForThisSiteIsAccepted() {
        // The spaced domain is trimmed and then equals the second entry, so that copy is dropped
        // and first-seen order is kept.
        val r = verifier.verify(document("""{"v":1,"site":"weltavia","issued_at":1700000000,"domains":[" https://a.example ","https://a.example","https://b.example"]}"""))
        assertTrue(r is Result.Ok)
        assertEquals(listOf("https://a.example", "https://b.example"), (r as Result.Ok).config.domains)
    }

    @Test
    fun documentsThatFailAnyStepAreRejected() {
        val payload = """{"v":1,"site":"weltavia","issued_at":1700000000,"domains":[]}"""
        // Signed by a key the verifier does not trust.
        assertRejected(document(payload, other.private))
        assertRejected(document("""{"v":1,"site":"other","issued_at":1700000000,"domains":[]}"""))
        // The payload is Base64 and cannot contain "v":1, so this changes only the envelope's
        // version field.
        assertRejected(document(payload).replace("\"v\":1", "\"v\":2"))
        // issued_at is a string instead of a number, and domains is missing.
        assertRejected(document("""{"v":1,"site":"weltavia","issued_at":"1700000000"}"""))
        // This is valid JSON of MAX_ENVELOPE_CHARS + 2 characters, so it is refused on size alone.
        assertRejected("{" + " ".repeat(BootstrapVerifier.MAX_ENVELOPE_CHARS) + "}")
        // With no trusted keys, nothing can verify.
        assertTrue(BootstrapVerifier("weltavia", emptyList(), json).verify(document(payload)) is Result.Rejected)
    }

    @Test
    fun theRepositoryTakesTheNewestTrustedDocumentAndNeverGoesBack() = runBlocking {
        val (b1, b2) = "https://b1.example/b.json" to "https://b2.example/b.json"
        val served = mutableMapOf<String, String>()
        // Unknown URLs answer 404 with an empty body, so removing a map entry takes that source
        // offline.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val body = served[chain.request().url.toString()]
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(if (body == null) 404 else 200).message("")
                .body(body.orEmpty().toResponseBody()).build()
        }.build()
        val site = SiteConfig("weltavia", "k", listOf("https://a.example"), "app", "test", "1.0", 1,
            bootstrapUrls = listOf(b1, b2), bootstrapPublicKeys = listOf(b64(pair.public.encoded)))
        val hosts = HostSelector(site, MemoryHostStore(), OkHttpClient(), json)
        // The clock returns one fixed time, so no time passes between refreshes.
        val repo = BootstrapRepository(site, verifier, InMemoryBootstrapStore(), client, hosts) { BootstrapRepository.MIN_INTERVAL_MS * 10 }
        fun doc(issuedAt: Int, domain: String) = document("""{"v":1,"site":"weltavia","issued_at":$issuedAt,"domains":["$domain"]}""")

        served[b1] = doc(200, "https://d1.example")
        served[b2] = doc(300, "https://d2.example")
        // Both sources verify, and b2's issued_at of 300 beats b1's 200.
        assertEquals(300L, ((repo.refresh(force = false)) as Outcome.Updated).config.issuedAt)
        // The accepted domain joins the site's built-in base among the candidates.
        assertEquals(listOf("https://a.example", "https://d2.example"), hosts.candidates())
        // This refresh is not forced, and the clock has not moved since the last one.
        assertEquals(Outcome.Skipped, repo.refresh(force = false))
        // an older document does not replace the trusted one
        served[b1] = doc(100, "https://d0.example")
        served.remove(b2)
        // b1 offers 100 and b2 is gone, so the result stays the 300 document.
        assertEquals(300L, (repo.refresh(force = true) as Outcome.Updated).config.issuedAt)
        // nothing that verifies: a reason per source
        served[b1] = document("""{"v":1,"site":"weltavia","issued_at":400,"domains":[]}""", other.private)
        // b1 verifies against no trusted key and b2 answers 404, so each source has a reason.
        assertEquals(setOf(b1, b2), (repo.refresh(force = true) as Outcome.Failed).reasons.keys)
    }

    private fun assertRejected(raw: String) = assertTrue(verifier.verify(raw) is Result.Rejected)

    private fun document(payload: String, key: PrivateKey = pair.private): String {
        val bytes = payload.toByteArray()
        // SHA256withECDSA over the UTF-8 bytes of the payload, the same bytes that are embedded
        // Base64-encoded.
        val sig = Signature.getInstance("SHA256withECDSA").apply { initSign(key); update(bytes) }.sign()
        return """{"v":1,"payload":"${b64(bytes)}","sig":"${b64(sig)}"}"""
    }

    private fun b64(b: ByteArray) = Base64.getEncoder().encodeToString(b)
}
