/*
 * Wires the network layer as singletons in the Hilt singleton component. A plain OkHttp client
 * built from SiteConfig is shared by host probing in HostSelector and by BootstrapRepository, and
 * it is the base of the API client. The API client also takes the session bridge and the host
 * selector. Retrofit is built on the API client, so every API interface created at the end sends
 * its requests through that one client.
 */
package tv.weltavia.app.core.network.di

import android.content.Context
import android.util.Log
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.model.cbJson
import tv.weltavia.app.core.network.AuthSessionBridge
import tv.weltavia.app.core.network.NetworkFactory
import tv.weltavia.app.core.network.UrlResolver
import tv.weltavia.app.core.network.api.AuthApi
import tv.weltavia.app.core.network.api.CollectionApi
import tv.weltavia.app.core.network.api.CommentApi
import tv.weltavia.app.core.network.api.ComplaintApi
import tv.weltavia.app.core.network.api.DanmakuApi
import tv.weltavia.app.core.network.api.MovieApi
import tv.weltavia.app.core.network.api.NotificationApi
import tv.weltavia.app.core.network.api.SearchApi
import tv.weltavia.app.core.network.api.SystemApi
import tv.weltavia.app.core.network.api.TaxonomyApi
import tv.weltavia.app.core.network.bootstrap.BootstrapRepository
import tv.weltavia.app.core.network.bootstrap.BootstrapVerifier
import tv.weltavia.app.core.network.bootstrap.SharedPrefsBootstrapStore
import tv.weltavia.app.core.network.host.HostSelector
import tv.weltavia.app.core.network.host.SharedPrefsHostStore

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Every consumer below gets the same cbJson settings, so probing, bootstrap verification and
     * Retrofit all parse the same way.
     */
    @Provides @Singleton
    fun json(): Json = cbJson

    /**
     * This one instance serves host probing and bootstrap fetching, and it is the base passed into
     * NetworkFactory.apiClient.
     */
    @Provides @Singleton @PlainHttpClient
    fun plainClient(site: SiteConfig): OkHttpClient = NetworkFactory.plainClient(site)

    /**
     * The session is injected as Lazy and fetched only when deviceIdProvider runs, so building
     * HostSelector does not build AuthSessionBridge. Stored host choices are kept per site because
     * the store is keyed by site.siteId.
     */
    @Provides @Singleton
    fun hostSelector(
        @ApplicationContext context: Context,
        site: SiteConfig,
        @PlainHttpClient plain: OkHttpClient,
        json: Json,
        session: Lazy<AuthSessionBridge>,   // 延迟取
    ): HostSelector = HostSelector(
        site = site,
        store = SharedPrefsHostStore(context, site.siteId),
        probeClient = plain,
        json = json,
        deviceIdProvider = { session.get().deviceId() },
    )

    /**
     * This provider is unscoped, but it returns the singleton HostSelector, so every UrlResolver
     * injection is that same instance.
     */
    @Provides
    fun urlResolver(selector: HostSelector): UrlResolver = selector

    /**
     * The repository shares the plain client and the HostSelector used for probing. It verifies
     * against site.bootstrapPublicKeys and stores per siteId.
     */
    @Provides @Singleton
    fun bootstrapRepository(
        @ApplicationContext context: Context,
        site: SiteConfig,
        @PlainHttpClient plain: OkHttpClient,
        json: Json,
        hosts: HostSelector,
    ): BootstrapRepository = BootstrapRepository(
        site = site,
        verifier = BootstrapVerifier(site.siteId, site.bootstrapPublicKeys, json),
        store = SharedPrefsBootstrapStore(context, site.siteId),
        client = plain,
        hosts = hosts,
    )

    /**
     * Built on top of the plain client. Request logging is only passed in when site.debug is set;
     * otherwise logger is null.
     */
    @Provides @Singleton @ApiHttpClient
    fun apiClient(
        @PlainHttpClient plain: OkHttpClient,
        site: SiteConfig,
        session: AuthSessionBridge,
        selector: HostSelector,
        json: Json,
    ): OkHttpClient = NetworkFactory.apiClient(
        plain = plain, site = site, session = session, hostSelector = selector, json = json,
        logger = if (site.debug) ({ msg -> Log.d("CbApi", msg) }) else null,
    )

    @Provides @Singleton
    fun retrofit(@ApiHttpClient client: OkHttpClient, json: Json): Retrofit =
        NetworkFactory.retrofit(client, json)

    // —— Retrofit API 接口 ——
    @Provides @Singleton fun systemApi(r: Retrofit): SystemApi = r.create(SystemApi::class.java)
    /**
     * Each interface proxy is created once from the single Retrofit instance and reused on every
     * injection.
     */
    @Provides @Singleton fun authApi(r: Retrofit): AuthApi = r.create(AuthApi::class.java)
    @Provides @Singleton fun movieApi(r: Retrofit): MovieApi = r.create(MovieApi::class.java)
    @Provides @Singleton fun searchApi(r: Retrofit): SearchApi = r.create(SearchApi::class.java)
    @Provides @Singleton fun taxonomyApi(r: Retrofit): TaxonomyApi = r.create(TaxonomyApi::class.java)
    @Provides @Singleton fun collectionApi(r: Retrofit): CollectionApi = r.create(CollectionApi::class.java)
    @Provides @Singleton fun commentApi(r: Retrofit): CommentApi = r.create(CommentApi::class.java)
    @Provides @Singleton fun danmakuApi(r: Retrofit): DanmakuApi = r.create(DanmakuApi::class.java)
    @Provides @Singleton fun notificationApi(r: Retrofit): NotificationApi = r.create(NotificationApi::class.java)
    @Provides @Singleton fun complaintApi(r: Retrofit): ComplaintApi = r.create(ComplaintApi::class.java)
}
