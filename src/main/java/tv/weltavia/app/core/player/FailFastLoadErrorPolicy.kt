package tv.weltavia.app.core.player

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * Load-error policy that fails fast: invalid HTTP response codes are never
 * retried, other errors are retried at most once, and no fallback is selected.
 */
@OptIn(UnstableApi::class)
internal class FailFastLoadErrorPolicy : DefaultLoadErrorHandlingPolicy(
    /* minimumLoadableRetryCount = */
    1,
) {
    /**
     * The HTTP check must come before the count check, so a bad response code gets no retry even
     * on its first error. C.TIME_UNSET tells the loader not to retry.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long =
        when {
            // Invalid HTTP response codes: don't retry, fail immediately.
            loadErrorInfo.exception is HttpDataSource.InvalidResponseCodeException ->
                C.TIME_UNSET
            // Anything else: single retry (errorCount starts at 1), then fail.
            loadErrorInfo.errorCount <= 1 -> super.getRetryDelayMsFor(loadErrorInfo)
            else -> C.TIME_UNSET
        }

    // No track or location fallback.
    override fun getFallbackSelectionFor(
        fallbackOptions: LoadErrorHandlingPolicy.FallbackOptions,
        loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo,
    ): LoadErrorHandlingPolicy.FallbackSelection? = null
}
