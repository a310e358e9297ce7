/*
 * Callable bound to a receiver that forwards an event name and parameter map to
 * DetailTracker.track.
 */
package tv.weltavia.app.feature.detail

import kotlin.jvm.internal.FunctionReferenceImpl
import tv.weltavia.app.feature.detail.data.DetailTracker

// Function reference bound to DetailTracker.track.
internal class VideoTracker(
    receiver: Any,
) : FunctionReferenceImpl(2, receiver, DetailTracker::class.java, "track", "track(Ljava/lang/String;Ljava/util/Map;)V", 0),
    Function2<String, Map<String, Any?>, Unit> {
    /**
     * The receiver is cast here, so a receiver that is not a DetailTracker throws
     * ClassCastException on invocation.
     */
    override operator fun invoke(
        event: String,
        params: Map<String, Any?>,
    ) {
        (receiver as DetailTracker).track(event, params)
    }
}
