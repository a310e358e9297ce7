package tv.weltavia.app.core.designsystem.component

import android.content.Context
import coil3.ImageLoader
import coil3.Uri
import coil3.decode.Decoder
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.crossfade
import okhttp3.OkHttpClient

/**
 * Builds a Coil `ImageLoader` that fetches through the given OkHttp client,
 * with crossfade on and an optional list of extra decoders.
 */
object CbImageLoader {
    fun create(
        context: Context,
        okHttpClient: OkHttpClient,
        extraDecoders: List<Decoder.Factory> = emptyList(),
    ): ImageLoader = ImageLoader.Builder(context)
        .components {
            // Coil network image requests are fetched through the supplied OkHttp client.
            add(OkHttpNetworkFetcherFactory(callFactory = { okHttpClient }), Uri::class)
            // Extra decoders are registered in list order; an empty list adds none.
            extraDecoders.forEach { add(it) }
        }
        .crossfade(true)
        .build()
}
