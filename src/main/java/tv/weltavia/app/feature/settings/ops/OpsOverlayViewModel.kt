/*
 * Holds the overlay layer state: it exposes the coordinator's queue and the update manager, and
 * passes notice muting and ad event reporting to injected helpers. Its init block watches the
 * download state, so that a finished download of the requested version appears as an update layer.
 */
package tv.weltavia.app.feature.settings.ops

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import tv.weltavia.app.core.data.ops.LayerPolicy
import tv.weltavia.app.core.data.ops.SplashAd
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.feature.settings.update.AppUpdateManager
import tv.weltavia.app.feature.settings.update.DownloadState

/**
 * 分层覆盖层 VM：[coordinator] 队列 + 静音（[policy]）+ 下载（[updates]）+ 事件上报（[tracker]）。
 */
@HiltViewModel
class OpsOverlayViewModel @Inject constructor(
    val coordinator: OpsOverlayCoordinator,
    val updates: AppUpdateManager,
    private val policy: LayerPolicy,
    private val tracker: Tracker,
) : ViewModel() {

    /**
     * 下载完成且版本号与最近一次请求一致时，若队列中尚无更新层，则入队一个非强制更新层。
     */
    init {
        viewModelScope.launch {
            updates.download.collect { state ->
                val ready = state as? DownloadState.Ready ?: return@collect
                // lastRequested is read again on each Ready, so a stale Ready is dropped when its
                // versionCode differs, e.g. Ready for 41 after 42 was requested.
                val downloading = updates.lastRequested ?: return@collect
                if (ready.versionCode != downloading.versionCode) return@collect
                // Checking the queue first keeps a second Update layer out, whether one is already
                // queued or Ready is emitted again.
                if (coordinator.queue.value.none { it is OpsOverlay.Update }) {
                    coordinator.enqueue(OpsOverlay.Update(downloading, force = false))
                }
            }
        }
    }
    /** 公告静音。 */
    fun muteNotice(signature: String) = policy.muteNotice(signature)

    /** 开屏/公告事件上报。 */
    fun trackAd(event: String, ad: SplashAd, closeReason: String? = null) = tracker.track(
        event,
        buildMap {
            put("page_key", "index")
            put("ad_slot_key", "app_layer")
            // ad_id and close_reason are sent only when known, while page_key and ad_slot_key are
            // fixed for every event.
            if (ad.id.isNotBlank()) put("ad_id", ad.id)
            if (closeReason != null) put("close_reason", closeReason)
        },
    )
}
