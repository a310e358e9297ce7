/*
 * Turns a Media3 PlaybackException into a PlaybackFailure. The cause chain is searched first for
 * an HTTP response-code error, whose URL path sets the stage, and then for any other HTTP
 * data-source error, reported as a network timeout or network error. If neither is found, the
 * error code range picks the stage and errorCodeName becomes the reason.
 */
package tv.weltavia.app.core.player

import androidx.media3.common.PlaybackException
import androidx.media3.datasource.HttpDataSource
import java.net.SocketTimeoutException
import java.net.URI

object PlaybackErrorClassifier {
    /**
     * Map a Media3 [PlaybackException] to a [PlaybackFailure] describing the
     * HTTP status (if any), the pipeline stage that failed, a reason code, and
     * the URL host.
     */
    fun classify(error: PlaybackException): PlaybackFailure {
        // Checked first because InvalidResponseCodeException is a subclass of
        // HttpDataSourceException, so the next search would also match it.
        val http = findCause<HttpDataSource.InvalidResponseCodeException>(error)
        if (http != null) {
            return classifyHttp(http.responseCode, http.dataSpec.uri.toString())
        }

        val network = findCause<HttpDataSource.HttpDataSourceException>(error)
        if (network != null) {
            val isTimeout =
                findCause<SocketTimeoutException>(error) != null ||
                    error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
            return PlaybackFailure(
                httpStatus = null,
                stage = PlaybackFailure.Stage.Network,
                reason = if (isTimeout) "network-timeout" else "network-error",
                host = hostOf(network.dataSpec.uri.toString()),
            )
        }

        // Codes are grouped by thousands: 2xxx (IO) maps to Network, and 3xxx and 4xxx map to
        // Decoder, so for example 3001 gives Decoder.
        val stage = when (error.errorCode) {
            in 3000 until 4000,
            in 4000 until 5000,
            -> PlaybackFailure.Stage.Decoder
            in 2000 until 3000,
            -> PlaybackFailure.Stage.Network
            else -> PlaybackFailure.Stage.Other
        }
        return PlaybackFailure(
            httpStatus = null,
            stage = stage,
            reason = error.errorCodeName,
            host = null,
        )
    }

    fun classifyHttp(status: Int, url: String): PlaybackFailure {
        // Matches on the lowercased path; if the URL can't be parsed, the whole URL is matched
        // instead.
        val path =
            runCatching { URI(url).path.orEmpty() }.getOrDefault(url).lowercase()
        val stage =
            when {
                path.endsWith(".m3u8") -> PlaybackFailure.Stage.Manifest
                path.contains("/api/play/") -> PlaybackFailure.Stage.Manifest
                path.endsWith(".key") || path.contains("/key") -> PlaybackFailure.Stage.Key
                else -> PlaybackFailure.Stage.Segment
            }
        val prefix = when (stage) {
            PlaybackFailure.Stage.Manifest -> "manifest"
            PlaybackFailure.Stage.Key -> "key"
            else -> "segment"
        }
        return PlaybackFailure(
            httpStatus = status,
            stage = stage,
            reason = "$prefix-http-$status",
            host = hostOf(url),
        )
    }

    /**
     * Returns null when the URL fails to parse or its host is missing or blank.
     */
    fun hostOf(url: String): String? = runCatching { URI(url).host }.getOrNull()
        ?.takeIf { it.isNotBlank() }

    /**
     * Follows at most 10 causes, so a cyclic cause chain can't loop forever.
     */
    private inline fun <reified T : Throwable> findCause(throwable: Throwable?): T? {
        var current: Throwable? = throwable
        var hops = 0
        while (current != null && hops < 10) {
            if (current is T) return current
            current = current.cause
            hops++
        }
        return null
    }
}
