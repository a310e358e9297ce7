/*
 * Connects Compose UI to the tracking layer by resolving a Tracker, and an AppTracker, through a
 * Hilt entry point, with NoopTracker as the fallback. The exposure modifiers measure each node's
 * visible area on every global positioning pass. They fire the callback only when the area passes
 * a threshold and the shared ExposureRegistry accepts the key. TrackPageView reports page views
 * from two places, ON_RESUME and key changes, and both share a remembered PageViewState to avoid
 * double reports.
 */
package tv.weltavia.app.core.tracking.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import dagger.hilt.android.EntryPointAccessors
import tv.weltavia.app.core.tracking.AdTrack
import tv.weltavia.app.core.tracking.AppTracker
import tv.weltavia.app.core.tracking.NoopTracker
import tv.weltavia.app.core.tracking.Tracker
import tv.weltavia.app.core.tracking.TrackItem
import tv.weltavia.app.core.tracking.adImpression
import tv.weltavia.app.core.tracking.itemExposure
import tv.weltavia.app.core.tracking.pageView

@Composable
fun rememberTracker(): Tracker {
    // Previews never touch the Hilt graph and get NoopTracker.
    if (LocalInspectionMode.current) return NoopTracker
    val appContext = LocalContext.current.applicationContext
    // Keyed on the application context, so the lookup runs once per context, and any exception
    // during the lookup yields NoopTracker instead of failing composition.
    return remember(appContext) {
        runCatching {
            EntryPointAccessors
                .fromApplication(appContext, TrackerEntryPoint::class.java)
                .tracker()
        }.getOrDefault(NoopTracker)
    }
}

@Composable
fun rememberExposureRegistry(vararg keys: Any): ExposureRegistry {
    // A new registry is created whenever any key changes, which forgets every key already marked.
    return remember(*keys) { ExposureRegistry() }
}

fun Modifier.trackExposure(
    registry: ExposureRegistry,
    key: String,
    threshold: Float = 0.5f,
    onExposed: () -> Unit
): Modifier = composed {
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Lets the long-lived positioning callback invoke the latest onExposed without rebuilding the
    // modifier.
    val currentOnExposed by rememberUpdatedState(onExposed)
    onGloballyPositioned { coordinates ->
        if (!coordinates.isAttached) return@onGloballyPositioned
        // Positioning passes while paused or stopped never count as exposure.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@onGloballyPositioned
        val width = coordinates.size.width
        val height = coordinates.size.height
        // Skipping zero-size nodes also keeps the ratio's divisor nonzero.
        if (width <= 0 || height <= 0) return@onGloballyPositioned

        val bounds = coordinates.boundsInWindow()
        val visibleWidth = bounds.width.coerceAtLeast(0f)
        val visibleHeight = bounds.height.coerceAtLeast(0f)
        // For example, a 200x100 node whose window-clipped bounds are 200x40 gives 8000/20000 =
        // 0.4, which is below the default 0.5.
        val visibleRatio = (visibleWidth * visibleHeight) / (width.toFloat() * height)

        // markOnce is reached only after the threshold passes, so a barely visible pass never
        // consumes the key.
        if (visibleRatio >= threshold && registry.markOnce(key)) {
            currentOnExposed()
        }
    }
}

/**
 * The key includes the section, so the same id in two sections is tracked separately.
 */
fun Modifier.trackItemExposure(
    tracker: Tracker,
    registry: ExposureRegistry,
    item: TrackItem
): Modifier = trackExposure(
    registry = registry,
    key = "item:${item.section}:${item.id}"
) {
    tracker.itemExposure(item)
}

/**
 * For adIds [3, 7] the default key is "3,7", so a different id list forms a new key and can
 * produce another impression.
 */
fun Modifier.trackAdImpression(
    tracker: Tracker,
    registry: ExposureRegistry,
    ad: AdTrack,
    adIds: List<Long>,
    key: String = adIds.joinToString(",")
): Modifier = trackExposure(
    registry = registry,
    key = "ad:${ad.slotKey}:$key"
) {
    tracker.adImpression(ad, adIds)
}

@Composable
fun TrackPageView(
    pageKey: String,
    pageName: String = "",
    key: Any? = null
) {
    if (LocalInspectionMode.current) return
    val tracker = rememberTracker()
    val appContext = LocalContext.current.applicationContext
    // If this lookup fails, pausedEpoch stays null and the resume check never suppresses a report.
    val appTracker: AppTracker? = remember(appContext) {
        runCatching {
            EntryPointAccessors
                .fromApplication(appContext, TrackerEntryPoint::class.java)
                .appTracker()
        }.getOrNull()
    }
    // Holds the last reported (pageKey, key) pair and the epoch recorded at pause, across
    // recompositions.
    val state = remember { PageViewState() }
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        state.pausedEpoch = appTracker?.backgroundEpoch
    }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        val currentKey = pageKey to key
        if (state.reportedFor == currentKey && state.pausedEpoch != null &&
            appTracker?.backgroundEpoch != state.pausedEpoch
        ) {
            // Background/foreground cycle within the same page, do not re-report.
            return@LifecycleEventEffect
        }
        state.reportedFor = currentKey
        tracker.pageView(pageKey, pageName)
    }
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Covers key changes while already resumed, and reportedFor stops a second report when
    // ON_RESUME already sent the same pair.
    LaunchedEffect(pageKey, key) {
        val currentKey = pageKey to key
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            state.reportedFor != currentKey
        ) {
            state.reportedFor = currentKey
            tracker.pageView(pageKey, pageName)
        }
    }
}
