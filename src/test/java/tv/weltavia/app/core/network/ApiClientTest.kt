/*
 * Drives the Retrofit client built by NetworkFactory against a local StubServer, with a
 * hand-driven AuthSessionBridge. One test checks that calls round-trip and that each failure kind
 * comes back as an ApiException with the right flags. The other steps the bridge's recover lambda
 * through success, refusal and a recovery that changes nothing, counting the stub's api calls to
 * see how many retries were sent. MemoryHostStore at the end is also used by the host, bootstrap
 * and session tests.
 */
package tv.weltavia.app.core.network

import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import okhttp3.OkHttpClient
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.http.POST
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.DetailRequest
import tv.weltavia.app.core.model.LoginDeviceRequest
import tv.weltavia.app.core.model.LoginUsernameRequest
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.model.composeAuthToken
import tv.weltavia.app.core.network.api.AuthApi
import tv.weltavia.app.core.network.api.MovieApi
import tv.weltavia.app.core.network.api.SystemApi
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.network.host.HostStore
import tv.weltavia.stub.StubServer

/**
 * The wire protocol through the app's own client (Retrofit + EnvelopeInterceptor + HostInterceptor, as
 * NetworkFactory stacks them) against the stub: sealed round trips, the error envelope, 2002 recovery.
 * Run by Robolectric though no Android is used: a suspend call failing in a plain JVM test makes kotlinx-coroutines
 * initialise android.os.Build outside the sandbox, which breaks every later Robolectric test of the JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApiClientTest {
    /**
     * The bridge supplies the token and device id the client sends, and each test decides its
     * recovery answer.
     */
    private val bridge = Bridge()
    private val site = SiteConfig("weltavia", stub.masterKey, listOf(stub.baseUrl), "app", "test", "1.0", 1)
    private val retrofit = NetworkFactory.retrofit(
        NetworkFactory.apiClient(OkHttpClient(), site, bridge, HostSelector(site, MemoryHostStore(), OkHttpClient(), cbJson), cbJson),
        cbJson,
    )
    private val auth = retrofit.create(AuthApi::class.java)

    @Test
    fun sealedCallsRoundTripAndErrorsComeBackByKind() = runBlocking {
        assertEquals(listOf(stub.baseUrl), retrofit.create(SystemApi::class.java).domains().map { it.url })
        assertTrue("tracker" in retrofit.create(SystemApi::class.java).info().jsonObject)
        // the sealed deviceId reaches the server
        val device = auth.loginDevice(LoginDeviceRequest())
        // The stub's state is read under its own lock because its server threads change it. dev-1
        // is what Bridge.deviceId returns.
        assertEquals("dev-1", synchronized(stub.state) { stub.state.sessions.getValue(device.token).deviceId })

        val business = failure { auth.loginUsername(LoginUsernameRequest("demo", "wrong")) }
        assertEquals(ApiException.Kind.Business to 1002, business.kind to business.errorCode)
        // The exception message carries the error text sent back in the envelope.
        assertEquals("用户名或密码错误", business.message)
        assertTrue(failure { retrofit.create(MovieApi::class.java).detail(DetailRequest(999_999)) }.isContentNotFound)
        // Bridge.token is still empty and recover returns false, so the 2002 answer surfaces
        // without recovery.
        assertTrue(failure { auth.userInfo() }.isTokenExpired)
        val http = failure { retrofit.create(Missing::class.java).call() }
        // The stub serves nothing at no/such, so the failure is the Http kind carrying status 404
        // rather than a business code.
        assertEquals(ApiException.Kind.Http to 404, http.kind to http.httpStatus)
    }

    @Test
    fun anExpiredTokenIsRecoveredOnceAndTheRetryCarriesTheNewToken() = runBlocking {
        bridge.token = signIn()
        stub.expireToken(bridge.token)
        val expired = bridge.token
        // signIn blocks, so it can run inside the non-suspend recover lambda and put a fresh token
        // in place before the retry.
        bridge.recover = { bridge.token = signIn(); true }
        assertEquals("demo", auth.userInfo().username)
        // Exactly one recovery happened, and it was handed the token the failed call sent.
        assertEquals(listOf(expired), bridge.recovered)

        // recovery refused: no retry, no exhaustion
        stub.expireToken(bridge.token)
        bridge.recover = { false }
        val calls = stub.apiCalls.size
        assertTrue(failure { auth.userInfo() }.isTokenExpired)
        // Only the first call reached the stub, so a refused recovery sends no retry.
        assertEquals(calls + 1, stub.apiCalls.size)
        assertEquals(0, bridge.exhausted)

        // recovery that leaves an expired token: one retry, then exhaustion is reported
        bridge.recover = { true }
        assertTrue(failure { auth.userInfo() }.isTokenExpired)
        // Counted from before the refused case: one call there, then here the original call and a
        // single retry, both carrying the still-expired token.
        assertEquals(calls + 3, stub.apiCalls.size)
        // A second 2002 after a reported recovery is what counts as exhaustion.
        assertEquals(1, bridge.exhausted)
    }

    private fun signIn(): String =
        auth.loginUsernameCall(LoginUsernameRequest("demo", "demo123")).execute().body()!!.let { composeAuthToken(it.token, it.userId) }

    private suspend fun failure(block: suspend () -> Unit): ApiException {
        try {
            block()
        } catch (e: ApiException) {
            return e
        }
        // fail is a Java void method, so Kotlin needs the throw to end the function without a
        // return value.
        fail("expected ApiException")
        throw AssertionError()
    }

    private interface Missing {
        @POST("no/such")
        suspend fun call(): JsonElement
    }

    private class Bridge : AuthSessionBridge {
        var token = ""
        var recover: () -> Boolean = { false }
        /**
         * Entries are nullable because the sent token handed to recovery may be null.
         */
        val recovered = mutableListOf<String?>()
        var exhausted = 0
        override fun authToken() = token
        override fun deviceId() = "dev-1"
        override fun recoverFromTokenExpired(sentToken: String?): Boolean {
            recovered += sentToken
            return recover()
        }
        override fun onReloginExhausted() {
            exhausted++
        }
    }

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

/** [HostStore] kept in memory. */
internal class MemoryHostStore(private var last: String? = null, private var remote: List<String> = emptyList()) : HostStore {
    override fun lastGood() = last
    override fun setLastGood(baseUrl: String) { last = baseUrl }
    override fun clearLastGood() { last = null }
    override fun remoteDomains() = remote
    override fun setRemoteDomains(domains: List<String>) { remote = domains }
}
