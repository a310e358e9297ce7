/*
 * Runs SessionManager against a local StubServer through the client stack NetworkFactory builds,
 * with an in-memory SessionStore and a test clock. The manager reaches AuthApi through a Lazy, and
 * the API client calls back into the manager for tokens and recovery, so the two form a cycle that
 * init closes. Each test expires the signed-in user on the stub and makes a call that meets the
 * expired token. It then checks which AuthEvent was emitted and what the store holds afterwards.
 */
package tv.weltavia.app.core.data

import dagger.Lazy
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.session.AuthEvent
import tv.weltavia.app.core.data.session.ExpireReason
import tv.weltavia.app.core.data.session.RememberedAccount
import tv.weltavia.app.core.data.session.SessionManager
import tv.weltavia.app.core.data.session.SessionStore
import tv.weltavia.app.core.data.session.StoredSession
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.network.ApiException
import tv.weltavia.app.core.network.NetworkFactory
import tv.weltavia.app.core.network.api.AuthApi
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.network.MemoryHostStore
import tv.weltavia.stub.StubServer

/**
 * Token expiry (2002) decisions of [SessionManager], through the app's client against the stub.
 * Run by Robolectric though no Android is used: a suspend call failing in a plain JVM test makes kotlinx-coroutines
 * initialise android.os.Build outside the sandbox, which breaks every later Robolectric test of the JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionManagerTest {
    private val store = MemoryStore()
    private var now = 0L
    private lateinit var auth: AuthApi
    /**
     * Lazy defers reading auth until its first use, because auth can only be built after the
     * manager exists and has been handed to the API client as its session bridge.
     */
    private val manager = SessionManager(store, Lazy { auth }, clock = { now })
    private val events = mutableListOf<AuthEvent>()
    private val scope = CoroutineScope(Dispatchers.Unconfined).apply {
        // Unconfined with UNDISPATCHED starts collecting before the scope is returned, so events
        // emitted during a test land in events without any dispatch.
        launch(start = CoroutineStart.UNDISPATCHED) { manager.events.collect { events += it } }
    }

    init {
        val site = SiteConfig("weltavia", stub.masterKey, listOf(stub.baseUrl), "app", "test", "1.0", 1)
        val selector = HostSelector(site, MemoryHostStore(), OkHttpClient(), cbJson)
        auth = NetworkFactory.retrofit(NetworkFactory.apiClient(OkHttpClient(), site, manager, selector, cbJson), cbJson)
            .create(AuthApi::class.java)
    }

    @After
    fun stopCollecting() = scope.cancel()

    @Test
    fun rememberedAccountSignsInAgainAtMostTwiceInTenMinutes() = runBlocking {
        manager.loginByUsername("demo", "demo123", remember = true)
        // sign-ins again at 0, W+1 (the first has left the window) and W+2 pass; a third inside one window does not
        for (t in listOf(0L, SessionManager.RELOGIN_WINDOW_MS + 1, SessionManager.RELOGIN_WINDOW_MS + 2)) {
            now = t
            stub.expireUser("demo")
            // Each passing call means the manager signed in again with the remembered account and
            // retried.
            assertEquals("demo", manager.userInfo().username)
        }
        // The sign-ins again at W+1 and W+2 both fall inside the window that ends at W+3, so this
        // third one is refused.
        now = SessionManager.RELOGIN_WINDOW_MS + 3
        stub.expireUser("demo")
        assertTrue(runCatching { manager.userInfo() }.exceptionOrNull().let { it is ApiException && it.isTokenExpired })
        // read as another device taking the account
        assertEquals(AuthEvent.LoginExpired(ExpireReason.KickedByOtherDevice), events.last())
        // After the refusal the session is back on a device token, marked by the D_ prefix, with
        // no login.
        assertTrue(store.snapshot().token.startsWith("D_") && !store.snapshot().hasLogin)
    }

    @Test
    fun withoutAUsableRememberedAccountTheSessionFallsBackToTheDevice() = runBlocking {
        manager.loginByUsername("demo", "demo123", remember = false)
        stub.expireUser("demo")
        assertTrue(runCatching { manager.userInfo() }.isFailure)
        // With remember = false, no account was kept to sign in with again.
        assertEquals(AuthEvent.LoginExpired(ExpireReason.NoRememberedAccount), events.last())
        assertFalse(manager.session.value.isLoggedIn)

        // a remembered password the server refuses is forgotten
        manager.loginByUsername("demo", "demo123", remember = true)
        store.setRememberedAccount(RememberedAccount("username", "demo", "changed"))
        stub.expireUser("demo")
        assertTrue(runCatching { manager.userInfo() }.isFailure)
        assertEquals(AuthEvent.LoginExpired(ExpireReason.CredentialRejected), events.last())
        // The rejected account is cleared from the store.
        assertNull(store.rememberedAccount())

        // a device token is never recovered; a token already replaced by another call is simply retried
        val logins = stub.apiCalls.count { it.startsWith("login/") }
        // The current token is the device token the session fell back to, so recovery is refused.
        assertFalse(manager.recoverFromTokenExpired(manager.authToken()))
        manager.loginByUsername("demo", "demo123", remember = false)
        // U_old_42 is not the token now held, so the call is answered as recovered without a new
        // sign-in.
        assertTrue(manager.recoverFromTokenExpired("U_old_42"))
        // Only the loginByUsername above added a login call, so the recovery made none.
        assertEquals(logins + 1, stub.apiCalls.count { it.startsWith("login/") })
    }

    private class MemoryStore : SessionStore {
        /**
         * Starts with only a device id and no token or login.
         */
        private val flow = MutableStateFlow(StoredSession(deviceId = "dev-session"))
        private var remembered: RememberedAccount? = null
        override val state: StateFlow<StoredSession> = flow
        /**
         * MutableStateFlow.update reruns the transform until its compare-and-set succeeds, so
         * concurrent updates from the manager are not lost.
         */
        override fun update(transform: (StoredSession) -> StoredSession) = flow.update(transform)
        override fun rememberedAccount() = remembered
        override fun setRememberedAccount(account: RememberedAccount?) {
            remembered = account
        }
    }

    companion object {
        /**
         * ServerSocket(0) takes a free port number from the system and closes the socket at once,
         * so the stub can bind that number. One stub serves every test of the class.
         */
        private val stub = StubServer(port = ServerSocket(0).use { it.localPort }, httpsPort = -1)

        @BeforeClass @JvmStatic
        fun startStub() {
            stub.start()
        }

        @AfterClass @JvmStatic
        fun stopStub() = stub.stop()
    }
}
