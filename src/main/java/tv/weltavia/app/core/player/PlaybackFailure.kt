package tv.weltavia.app.core.player

/**
 * Structured description of a playback failure. Built by [PlaybackErrorClassifier]
 * from a Media3 [androidx.media3.common.PlaybackException].
 *
 * [httpStatus] is non-null when the failure corresponds to an upstream HTTP
 * response code on a manifest, segment, or key fetch.
 */
data class PlaybackFailure(
    val httpStatus: Int?,
    val stage: Stage,
    val reason: String,
    val host: String?,
) {
    /**
     * Network covers failures without an HTTP status. Decoder also covers Media3 parsing errors
     * (3xxx codes).
     */
    enum class Stage { Manifest, Segment, Key, Network, Decoder, Other }
}
