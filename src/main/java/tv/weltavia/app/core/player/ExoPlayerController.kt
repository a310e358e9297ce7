/*
 * Drives one Media3 ExoPlayer through a request that offers several alternative HLS lines, and
 * mirrors the player into a StateFlow of PlaybackState plus a SharedFlow of PlayerEvent. play and
 * switchLine choose a line index and call prepareLine, which loads that line at a resume position.
 * Player errors reach handleError, which asks the retry policy to retry the same line after a
 * delay with a cache-busting query, move to another line, or stop. The line index, attempt count,
 * tried-line set and last played position are shared by the public methods, the listener, the
 * delayed retry and the polling tick, and reaching isPlaying after a failure resets them.
 */
package tv.weltavia.app.core.player

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.Call

/**
 * Media3 implementation of [PlayerController]:
 *  - builds an HLS source straight off the line's URL, reusing [callFactory];
 *  - watches [Player] for errors, classifies them and recovers per [PlaybackRetryPolicy]
 *    (retry the same line with a cache-buster, switch to another line, or give up);
 *  - tracks the last played position for resume-on-recovery;
 *  - exposes live position / buffered / duration via a polled ticker.
 *
 * The internal scope is bound to [Dispatchers.Main].
 */
class ExoPlayerController(
    context: Context,
    callFactory: Call.Factory,
    private val policy: PlaybackRetryPolicy,
) : PlayerController {

    /**
     * SupervisorJob keeps one failing child (ticker or retry) from cancelling the other; release
     * cancels the whole scope, which stops both.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(PlaybackState())
    override val state: StateFlow<PlaybackState> = _state.asStateFlow()

    /**
     * The spare buffer lets tryEmit return without suspending while collectors lag; with no
     * replay, events emitted while nobody collects are dropped.
     */
    private val _events = MutableSharedFlow<PlayerEvent>(extraBufferCapacity = 32)
    override val events: SharedFlow<PlayerEvent> = _events.asSharedFlow()

    private var exo: ExoPlayer? = null

    override val player: Player? get() = exo

    /** Current request + which line index we're on, and per-line attempt bookkeeping. */
    private var request: PlayRequest? = null
    /**
     * Index into request.lines of the line currently prepared; play, switchLine and the SwitchLine
     * branch of handleError are what move it.
     */
    internal var lineIndex: Int = 0
    /**
     * Retries made on the current line, handed to the policy; reset to 0 whenever the line changes
     * or playback resumes after a failure.
     */
    private var attemptsOnLine: Int = 0
    private val triedLines = mutableSetOf<Int>() // lineIndex values already exhausted in this cycle

    /**
     * Resume point for recovery: tick sets it only while playing past 0, and seekTo sets it only
     * after the first frame; null right after play, so early failures resume at startPositionMs.
     */
    private var lastPlayed: Long? = null
    private var firstFrameEmitted = false
    /**
     * Set by handleError and cleared by the listener once playback is running again, which is what
     * triggers the Recovered event.
     */
    private var failedSinceLastPlay = false
    private var retryJob: Job? = null
    /**
     * Never reset, so each cache-busted URL gets a new value (retry=1, then retry=2), even across
     * requests.
     */
    private var bustCounter = 0

    init {
        exo = buildExoPlayer(context.applicationContext, callFactory)
        exo!!.addListener(PlayerListener())
        // Polls position, buffer and duration, about every 250 ms while playing and 750 ms
        // otherwise, until the scope is cancelled.
        scope.launch {
            while (isActive) {
                tick()
                delay(if (exo?.isPlaying == true) 250L else 750L) // track fast during playback, slow when idle
            }
        }
    }

    override val lastPlayedPositionMs: Long? get() = lastPlayed

    // ---- Public API -------------------------------------------------------

    override fun play(request: PlayRequest) {
        // A new request starts a fresh recovery cycle, so any pending retry and all per-line
        // bookkeeping from the previous request are discarded.
        val ex = exo ?: return
        retryJob?.cancel()
        this.request = request
        triedLines.clear()
        attemptsOnLine = 0
        failedSinceLastPlay = false
        firstFrameEmitted = false
        lastPlayed = null

        // Clamps the requested index: with 3 lines, 5 becomes 2 and -1 becomes 0; with no lines
        // the upper bound is lifted to 0 so coerceIn does not get an empty range.
        val startIndex = request.lineIndex.coerceIn(0, (request.lines.size - 1).coerceAtLeast(0))
        lineIndex = startIndex
        // Replaces the whole state, carrying over only the speed.
        _state.value = PlaybackState(
            isBuffering = request.lines.isNotEmpty(),
            currentLineIndex = startIndex,
            speed = _state.value.speed,
            playWhenReady = request.playWhenReady,
            request = request,
        )

        // An empty line list fails at once with a no-source failure instead of preparing anything.
        if (request.lines.isEmpty()) {
            ex.stop()
            ex.clearMediaItems()
            val failure = PlaybackFailure(null, PlaybackFailure.Stage.Other, "no-source", null)
            _state.update { it.copy(isBuffering = false, allLinesFailed = true) }
            _events.tryEmit(PlayerEvent.AllLinesFailed(failure))
            return
        }

        prepareLine(lineIndex, request.startPositionMs, cacheBust = false)
        ex.playWhenReady = request.playWhenReady
    }

    override fun pause() {
        exo?.pause()
        _state.update { it.copy(playWhenReady = false) }
    }

    override fun resume() {
        val ex = exo ?: return
        // A finished item restarts from 0; an idle player is re-prepared only while a request
        // exists and the last cycle did not end in GiveUp.
        if (ex.playbackState == Player.STATE_ENDED) ex.seekTo(0L)
        if (ex.playbackState == Player.STATE_IDLE && request != null && !_state.value.allLinesFailed) ex.prepare()
        ex.play()
        _state.update { it.copy(playWhenReady = true, isEnded = false) }
    }

    override fun seekTo(positionMs: Long) {
        val ex = exo ?: return
        val target = positionMs.coerceAtLeast(0L)
        ex.seekTo(target)
        // Seeks before the first frame leave lastPlayed untouched, so recovery still falls back to
        // startPositionMs.
        if (firstFrameEmitted) lastPlayed = target
        _state.update { it.copy(positionMs = target, isEnded = false) }
    }

    override fun setSpeed(speed: Float) {
        exo?.setPlaybackParameters(PlaybackParameters(speed))
        _state.update { it.copy(speed = speed) }
    }

    override fun switchLine(index: Int) {
        val req = request ?: return
        if (index !in req.lines.indices) return
        val fromIndex = lineIndex
        // Resume position: the live position once a frame has rendered, otherwise the last tracked
        // position, otherwise the request's start.
        val resumeAt = exo?.currentPosition?.takeIf { firstFrameEmitted } ?: lastPlayed ?: req.startPositionMs
        retryJob?.cancel()
        triedLines.clear()
        attemptsOnLine = 0
        lineIndex = index
        // A manual switch starts a new recovery cycle, so all failure flags are cleared along with
        // the bookkeeping.
        _state.update { it.copy(
            error = null, isRecovering = false, allLinesFailed = false) }
        _events.tryEmit(PlayerEvent.LineSwitched(fromIndex = fromIndex, toIndex = index, automatic = false))
        prepareLine(lineIndex, resumeAt, cacheBust = false)
    }

    override fun stop() {
        retryJob?.cancel()
        request = null
        exo?.stop()
        exo?.clearMediaItems()
        // Keeps only the speed; release below resets it too.
        _state.value = PlaybackState(speed = _state.value.speed)
    }

    override fun release() {
        retryJob?.cancel()
        scope.cancel()
        exo?.release()
        exo = null
        request = null
        _state.value = PlaybackState()
    }

    // ---- Internals --------------------------------------------------------

    private fun prepareLine(index: Int, positionMs: Long, cacheBust: Boolean) {
        val ex = exo ?: return
        val req = request ?: return
        val line = req.lines[index]
        val uri = if (cacheBust) appendQuery(line.url, "retry", (++bustCounter).toString()) else line.url
        val item = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(MimeTypes.APPLICATION_M3U8)
            .setMediaId("${req.mediaId}:${req.episodeId}:${line.lid}")
            .build()
        // Negative start positions are clamped to 0 before the item is set.
        ex.setMediaItem(item, positionMs.coerceAtLeast(0L))
        ex.prepare()
        _state.update { it.copy(currentLineIndex = index, isBuffering = true, error = null) }
    }

    private fun handleError(error: PlaybackException) {
        val req = request ?: return
        val ex = exo ?: return
        val failure = PlaybackErrorClassifier.classify(error)
        // An error arriving while lineIndex is outside the line list is ignored.
        val line = req.lines.getOrNull(lineIndex) ?: return

        val rawDecision = policy.decide(
            httpStatus = failure.httpStatus,
            lineIndex = lineIndex,
            lineCount = req.lines.size,
            attemptsOnLine = attemptsOnLine,
        )
        // Honour line exhaustion: never switch to a line we've already given up on.
        val decision = resolveNextLine(rawDecision, lineIndex, req.lines.size, triedLines + lineIndex)

        failedSinceLastPlay = true
        _events.tryEmit(PlayerEvent.LineFailed(line, lineIndex, failure, decision))

        // Captured before any branch runs so both the delayed retry and the line switch restore
        // the same position and play/pause intent.
        val resumeAt = lastPlayed ?: req.startPositionMs
        val playWhenReady = ex.playWhenReady

        when (decision) {
            is RetryDecision.RetrySameLine -> {
                attemptsOnLine += 1
                _state.update { it.copy(error = null, isBuffering = true, isRecovering = true) }
                // Only one delayed retry may be pending; the coroutine re-prepares the same line
                // with a new cache-buster after the policy's delay.
                retryJob?.cancel()
                retryJob = scope.launch {
                    delay(decision.delayMs)
                    prepareLine(lineIndex, resumeAt, cacheBust = true)
                    // Uses exo?. because release may have nulled the player while the delay ran.
                    exo?.playWhenReady = playWhenReady
                }
            }
            is RetryDecision.SwitchLine -> {
                // The failed line is marked tried before moving, then the new line is prepared at
                // once with no delay.
                triedLines.add(lineIndex)
                val from = lineIndex
                lineIndex = decision.nextIndex
                attemptsOnLine = 0
                _state.update { it.copy(error = null, isBuffering = true, isRecovering = true) }
                _events.tryEmit(PlayerEvent.LineSwitched(fromIndex = from, toIndex = lineIndex, automatic = true))
                prepareLine(lineIndex, resumeAt, cacheBust = false)
                ex.playWhenReady = playWhenReady
            }
            RetryDecision.GiveUp -> {
                // The player is not stopped here; the error stays in state until play, switchLine
                // or a successful playback clears it.
                triedLines.add(lineIndex)
                _state.update {
                    it.copy(
                        isPlaying = false,
                        isBuffering = false,
                        error = error,
                        isRecovering = false,
                        allLinesFailed = true,
                    )
                }
                _events.tryEmit(PlayerEvent.AllLinesFailed(failure))
            }
        }
    }

    private fun tick() {
        val ex = exo ?: return
        if (request == null) return
        val pos = ex.currentPosition.coerceAtLeast(0L)
        if (ex.isPlaying && pos > 0L) lastPlayed = pos
        // C.TIME_UNSET or a non-positive duration, as for a live stream before it is known, is
        // reported as 0.
        val dur = ex.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: 0L
        _state.update { it.copy(positionMs = pos, durationMs = dur, bufferedPositionMs = ex.bufferedPosition.coerceAtLeast(0L)) }
    }

    private fun buildExoPlayer(context: Context, callFactory: Call.Factory): ExoPlayer {
        // HLS segments are fetched through the shared OkHttp call factory.
        val mediaSourceFactory = HlsMediaSource.Factory(OkHttpDataSource.Factory(callFactory))
            .setAllowChunklessPreparation(true)
            // We do our own line/network recovery in `handleError` + `PlaybackRetryPolicy`; keep
            // Media3's internal load retries minimal so the player doesn't stall in `isLoading`
            // after the source is already known-bad.
            .setLoadErrorHandlingPolicy(FailFastLoadErrorPolicy())
        return ExoPlayer.Builder(context)
            .setMediaSourceFactory(mediaSourceFactory)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .build()
    }

    private inner class PlayerListener : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            val ex = exo ?: return
            when (playbackState) {
                Player.STATE_BUFFERING -> _state.update { it.copy(isBuffering = true) }
                // Reaching READY clears allLinesFailed; coerceAtLeast turns the negative
                // C.TIME_UNSET into 0.
                Player.STATE_READY -> _state.update {
                    it.copy(
                        isBuffering = false,
                        durationMs = ex.duration.coerceAtLeast(0L),
                        isEnded = false,
                        allLinesFailed = false,
                    )
                }
                Player.STATE_ENDED -> {
                    _state.update {
                        // At the end the reported position jumps to the known duration so progress
                        // shows complete.
                        it.copy(isPlaying = false, isBuffering = false, positionMs = it.durationMs, isEnded = true)
                    }
                    _events.tryEmit(PlayerEvent.Ended)
                }
                Player.STATE_IDLE -> _state.update { it.copy(isBuffering = false) }
            }
            // Refreshes position immediately on each state change instead of waiting for the next
            // tick.
            tick()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.update { it.copy(isPlaying = isPlaying) }
            // First playback after any failure counts as recovery: bookkeeping is reset so a later
            // failure starts a fresh cycle on all lines.
            if (isPlaying && failedSinceLastPlay) {
                failedSinceLastPlay = false
                attemptsOnLine = 0
                triedLines.clear()
                _state.update {
                    it.copy(isRecovering = false, allLinesFailed = false, error = null)
                }
                _events.tryEmit(PlayerEvent.Recovered)
            }
        }

        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            _state.update { it.copy(playWhenReady = playWhenReady) }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            _state.update { it.copy(videoWidth = videoSize.width, videoHeight = videoSize.height) }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            _state.update { it.copy(speed = playbackParameters.speed) }
        }

        @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
        override fun onRenderedFirstFrame() {
            _state.update { it.copy(hasStarted = true) }
            // FirstFrame is emitted once per play call; switchLine and retries do not reset the
            // flag, so it is not emitted again for them.
            if (!firstFrameEmitted) {
                firstFrameEmitted = true
                _events.tryEmit(PlayerEvent.FirstFrame)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            handleError(error)
        }
    }

    companion object {
        fun appendQuery(url: String, key: String, value: String): String {
            // Only the part before the first '#' is checked for '?', and the fragment is kept at
            // the end: a.m3u8?x=1#t with retry=2 gives a.m3u8?x=1&retry=2#t.
            val frag = url.indexOf('#')
            val base = if (frag >= 0) url.substring(0, frag) else url
            val suffix = if (frag >= 0) url.substring(frag) else ""
            val sep = if ('?' in base) '&' else '?'
            return "$base$sep$key=$value$suffix"
        }
    }
}
