/*
 * Provides a singleton factory that builds ExoPlayerController instances, each sharing the
 * application context and plain OkHttp client but taking its own retry policy.
 */
package tv.weltavia.app.core.player

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import tv.weltavia.app.core.network.di.PlainHttpClient

@Singleton
class ExoPlayerControllerFactory @Inject constructor(
    @ApplicationContext private val context: Context,
    @PlainHttpClient private val httpClient: OkHttpClient,
) : PlayerControllerFactory {
    override fun create(policy: PlaybackRetryPolicy): PlayerController =
        ExoPlayerController(context, httpClient, policy)
}
