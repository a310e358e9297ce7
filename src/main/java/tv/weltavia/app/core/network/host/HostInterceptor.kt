package tv.weltavia.app.core.network.host

import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends each call made against the placeholder base (`https://cb-api.invalid/api/`) to
 * [HostSelector.currentBaseUrl], keeping the path and query: with the base `http://h:8080/p`,
 * `https://cb-api.invalid/api/movie/detail` becomes `http://h:8080/p/api/movie/detail`.
 *
 * A network failure of the call is reported to the selector, which rotates to the next
 * candidate for later calls, and is then rethrown.
 */
class HostInterceptor(
    private val selector: HostSelector,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != PLACEHOLDER_HOST) return chain.proceed(request)
        val base = selector.currentBaseUrl
        val target = rebase(request.url, base)
        return try {
            chain.proceed(request.newBuilder().url(target).build())
        } catch (e: IOException) {
            // A call cancelled by its caller did not fail because of the host.
            if (!chain.call().isCanceled()) selector.reportNetworkFailure(base)
            throw e
        }
    }

    private fun rebase(url: HttpUrl, base: String): HttpUrl =
        (base + url.encodedPath).toHttpUrl().newBuilder()
            .encodedQuery(url.encodedQuery)
            .build()

    private companion object {
        const val PLACEHOLDER_HOST = "cb-api.invalid"
    }
}
