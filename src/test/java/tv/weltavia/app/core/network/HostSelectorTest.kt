/*
 * Builds HostSelector over in-memory stores and checks the candidate order it derives and how
 * reportNetworkFailure moves the current base. It also checks how HostInterceptor rewrites
 * requests and how probe picks a host against a local StubServer. The selector is shared state:
 * HostInterceptor reads its current base for every request and reports I/O failures back into it,
 * and probe writes its winner and the fetched domains to the store.
 */
package tv.weltavia.app.core.network

import java.io.IOException
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.network.host.HostInterceptor
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.stub.StubServer

/**
 * Which base the calls go to: candidate order, failover rotation, the probe, and the host interceptor.
 * Run by Robolectric though no Android is used: a suspend call failing in a plain JVM test makes kotlinx-coroutines
 * initialise android.os.Build outside the sandbox, which breaks every later Robolectric test of the JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HostSelectorTest {

    @Test
    fun failuresRotateThroughLastGoodThenBuiltinsThenRemoteDomains() {
        // The remembered base has a trailing slash and one remote entry lacks a scheme, to show
        // normalisation.
        val store = MemoryHostStore("https://c.example/", listOf("https://d.example", "a.example"))
        val hosts = selector(listOf("https://a.example", "b.example"), store)
        // The order is last good, then built-ins, then remote domains. The trailing slash is
        // dropped and https is added to bare names. Remote a.example duplicates a built-in, so it
        // is left out.
        assertEquals(listOf("https://c.example", "https://a.example", "https://b.example", "https://d.example"), hosts.candidates())
        assertEquals("https://c.example", hosts.currentBaseUrl)
        assertEquals("https://a.example", hosts.reportNetworkFailure("https://c.example"))
        // a late failure of a base already left behind changes nothing
        assertEquals("https://a.example", hosts.reportNetworkFailure("https://c.example"))
        assertEquals("https://b.example", hosts.reportNetworkFailure("https://a.example"))
        assertEquals("https://d.example", hosts.reportNetworkFailure("https://b.example"))
        // Past the last candidate, the rotation wraps to the first.
        assertEquals("https://c.example", hosts.reportNetworkFailure("https://d.example"))
        // With a single candidate there is nowhere to move, so null comes back.
        assertNull(selector(listOf("https://a.example"), MemoryHostStore()).reportNetworkFailure("https://a.example"))

        // a site that takes no remote domains forgets them, and a remembered host outside its own list
        val closed = MemoryHostStore("https://c.example", listOf("https://d.example"))
        val own = selector(listOf("https://a.example", "https://b.example"), closed, acceptRemote = false)
        own.mergeTrustedDomains(listOf("https://e.example"))
        // The merged domain and the stored remote one are both ignored, and c.example is not in
        // the site's own list.
        assertEquals(listOf("https://a.example", "https://b.example"), own.candidates())
        assertEquals("https://a.example", own.currentBaseUrl)
        // Both values are cleared from the store as well, not only hidden from the candidates.
        assertEquals(null to emptyList<String>(), closed.lastGood() to closed.remoteDomains())
    }

    @Test
    fun callsGoToTheCurrentBaseAndNetworkFailuresMoveIt() {
        // The first base has a port and a path, to show that both are kept in the rewrite.
        val hosts = selector(listOf("http://h:8080/p", "https://b.example"), MemoryHostStore())
        val seen = mutableListOf<String>()
        var down = false
        // HostInterceptor runs first, so the recording interceptor sees the rewritten URL.
        val client = OkHttpClient.Builder()
            .addInterceptor(HostInterceptor(hosts))
            .addInterceptor { chain ->
                seen += chain.request().url.toString()
                if (down) throw IOException("connection refused")
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("{}".toResponseBody()).build()
            }
            .build()
        fun call(url: String) = runCatching { client.newCall(Request.Builder().url(url).build()).execute().close() }

        call("https://cb-api.invalid/api/movie/detail?id=1")
        call("https://img.example/a.png")
        // Requests to the placeholder host cb-api.invalid go to the current base with its path
        // prefix, while other hosts pass through untouched.
        assertEquals(listOf("http://h:8080/p/api/movie/detail?id=1", "https://img.example/a.png"), seen)
        down = true
        assertTrue(call("https://cb-api.invalid/api/movie/detail").isFailure)
        // The IOException was reported against h:8080, so the next candidate is now current.
        assertEquals("https://b.example", hosts.currentBaseUrl)
    }

    @Test
    fun theProbeTakesTheFirstHostThatAnswersASealedReply() = runBlocking {
        // A port taken from a socket that was closed at once, so nothing is listening on it.
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
        val store = MemoryHostStore()
        val hosts = selector(listOf(dead, stub.baseUrl), store)
        val result = hosts.probe()
        assertEquals(stub.baseUrl, result.winner)
        assertEquals(stub.baseUrl, hosts.currentBaseUrl)
        // The winner is remembered, and the domains the stub lists are stored as remote ones.
        assertEquals(stub.baseUrl to listOf(stub.baseUrl), store.lastGood() to store.remoteDomains())

        // a host that cannot open the request (another master key) is no winner
        val wrongKey = selector(listOf(dead, stub.baseUrl), MemoryHostStore(), masterKey = "other")
        val none = wrongKey.probe()
        assertNull(none.winner)
        // Both hosts are recorded as failures: the dead one for its connection, and the stub
        // because it cannot open the request.
        assertEquals(setOf(dead, stub.baseUrl), none.failures.keys)
        // With no winner, the current base stays on the first candidate.
        assertEquals(dead, wrongKey.currentBaseUrl)
    }

    private fun selector(bases: List<String>, store: MemoryHostStore, acceptRemote: Boolean = true, masterKey: String = stub.masterKey) =
        HostSelector(SiteConfig("weltavia", masterKey, bases, "app", "test", "1.0", 1, acceptRemoteDomains = acceptRemote), store, OkHttpClient(), cbJson)

    companion object {
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort }, httpsPort = -1)

        @BeforeClass @JvmStatic
        fun startStub() {
            stub.start()
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
