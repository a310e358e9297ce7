/*
 * Queues playback-history snapshots and writes them one at a time, in submission order, on a
 * coroutine launched in the given scope. submit drops negative progress and enqueues without
 * suspending. Each signed-in snapshot is reported to the movie repository; each signed-out one is
 * saved as a local watch record. The current user id and the clock are passed as functions, so the
 * internal constructor can take substitutes.
 */
package tv.weltavia.app.feature.detail.logic

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.data.playback.LocalWatchProgressStore
import tv.weltavia.app.core.data.playback.LocalWatchRecord
import tv.weltavia.app.core.data.repository.MovieRepository
import tv.weltavia.app.core.data.session.AuthRepository

@Singleton
class HistoryWriter internal constructor(
    scope: CoroutineScope,
    private val movies: MovieRepository,
    private val local: LocalWatchProgressStore,
    private val currentUserId: () -> String?,
    private val now: () -> Long,
) {
    /**
     * The user id resolves to null whenever the session is not logged in.
     */
    @Inject
    constructor(
        @ApplicationScope scope: CoroutineScope,
        movies: MovieRepository,
        local: LocalWatchProgressStore,
        auth: AuthRepository,
    ) : this(
        scope = scope,
        movies = movies,
        local = local,
        currentUserId = { auth.session.value.takeIf { it.isLoggedIn }?.userId },
        now = System::currentTimeMillis
    )

    // Unbounded keeps every write, in order; trySend only fails if the channel
    // is closed.
    private val queue = Channel<HistorySnapshot>(capacity = Channel.UNLIMITED)

    init {
        scope.launch {
            for (snapshot in queue) {
                // A failing write is swallowed so the loop keeps draining later snapshots.
                runCatching { write(snapshot) }
            }
        }
    }

    fun submit(snapshot: HistorySnapshot) {
        // Zero progress is still queued; only negative values are dropped.
        if (snapshot.progressSec < 0) return
        queue.trySend(snapshot)
    }

    private suspend fun write(s: HistorySnapshot) {
        if (s.loggedIn) {
            // The signed-in account changed since the snapshot was taken; drop it
            // rather than credit the progress to another account.
            if (currentUserId() != s.userId) return
            movies.reportHistory(s.mediaId, s.episodeId, s.progressSec)
        } else {
            // An empty episodeKind is stored as "single", and updatedAt records when the write
            // runs, not when the snapshot was taken.
            local.save(
                LocalWatchRecord(
                    mediaId = s.mediaId,
                    title = s.title,
                    cover = s.cover,
                    episodeKind = s.episodeKind.ifEmpty { "single" },
                    episodeId = s.episodeId,
                    episodeName = s.episodeName,
                    episodeCount = s.episodeCount,
                    progressSeconds = s.progressSec,
                    durationSeconds = s.durationSec,
                    updatedAt = now(),
                )
            )
        }
    }
}
