/*
 * Hilt injects plainClient and opsInitializer during super.onCreate, and ops setup starts after
 * that. Coil calls newImageLoader to build its singleton loader on that client.
 */
package tv.weltavia.app

import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient
import tv.weltavia.app.core.data.ops.AppOpsInitializer
import tv.weltavia.app.core.designsystem.component.CbImageLoader
import tv.weltavia.app.core.network.di.PlainHttpClient

/**
 * 应用入口：Hilt 根组件在 [Hilt_WeltaViaApplication] 中建立并注入下面两个字段；
 * Coil 的全局图片加载器经 [plainClient] 取图。
 */
@HiltAndroidApp
class WeltaViaApplication : Hilt_WeltaViaApplication(), SingletonImageLoader.Factory {
    @Inject @PlainHttpClient
    lateinit var plainClient: OkHttpClient

    @Inject
    lateinit var opsInitializer: AppOpsInitializer

    override fun onCreate() {
        super.onCreate()
        // Must follow super.onCreate: before injection the lateinit field is unset, and reading it
        // throws.
        opsInitializer.onAppCreate()
    }

    override fun newImageLoader(context: Context): ImageLoader = CbImageLoader.create(context, plainClient)
}
