package tv.weltavia.app.core.network

import android.os.Build
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.network.envelope.EnvelopeInterceptor
import tv.weltavia.app.core.network.host.HostInterceptor
import tv.weltavia.app.core.network.host.HostSelector

/**
 * plainClient sets the timeouts and the User-Agent. apiClient comes from newBuilder, so it shares
 * the plain client's dispatcher and connection pool. Application interceptors run in the order
 * they are added: User-Agent first, then EnvelopeInterceptor, then HostInterceptor. The retrofit
 * base URL uses the reserved .invalid domain, which never resolves in DNS. Relative endpoint paths
 * resolve under its /api/ segment.
 */
object NetworkFactory {

    /**
     * OkHttp client with timeouts and the User-Agent header only; no envelope or host interceptors.
     */
    fun plainClient(site: SiteConfig): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            // Raise OkHttp's default per-host concurrency limit of 5.
            .dispatcher(Dispatcher().apply { maxRequestsPerHost = 16 })
            .addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent(site)).build())
            })
            .build()

    /**
     * `{siteId}-android/{versionName} (Android {release})`, keeping only printable ASCII so the
     * value is a valid header. A null release yields `"…(Android )"`.
     */
    fun userAgent(site: SiteConfig): String =
        "${site.siteId}-android/${site.versionName} (Android ${Build.VERSION.RELEASE ?: ""})"
            .filter { ch -> ch >= ' ' && ch < '\u007f' }

    /** Public-API client: envelope → host interceptors stacked on the plain client. */
    fun apiClient(
        plain: OkHttpClient,
        site: SiteConfig,
        session: AuthSessionBridge,
        hostSelector: HostSelector,
        json: Json,
        logger: ((String) -> Unit)? = null,
    ): OkHttpClient = plain.newBuilder()
        .addInterceptor(EnvelopeInterceptor(site, session, json, logger))
        .addInterceptor(HostInterceptor(hostSelector))
        .build()

    /**
     * Retrofit serialising bodies and parsing responses with the shared Json.
     */
    fun retrofit(apiClient: OkHttpClient, json: Json): Retrofit = Retrofit.Builder()
        // Placeholder base URL.
        .baseUrl("https://cb-api.invalid/api/")
        .client(apiClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
}
