package tv.weltavia.app.feature.detail

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import tv.weltavia.app.core.model.MovieDetail

/** Pre-roll ad countdown: count `total` seconds down to 0 in 1s steps,
 *  then either auto-jump into playback or expose the manual-skip control. */
internal suspend fun prerollCountdown(
    total: Int,
    viewModel: DetailViewModel,
    detail: MovieDetail,
) {
    var remaining = total
    // With total at zero or below, no delay runs and the ad ends at once.
    if (remaining > 0) {
        delay(1000L)
        // For total 3, three one-second waits publish 2, 1, 0; no wait follows 0.
        while (true) {
            remaining--
            viewModel._state.update { st ->
                st.copy(ad = st.ad?.copy(remaining = remaining))
            }
            if (remaining <= 0) break
            delay(1000L)
        }
    }
    if (detail.playAdsAutoJump) {
        viewModel.finishAd()
    } else {
        viewModel._state.update { st -> st.copy(ad = st.ad?.copy(skipReady = true)) }
    }
}
