/*
 * Provides singleton instances of the error queue, crash recorder, uploader and layer policy. The
 * recorder and uploader share one queue directory, and every caller shares one set of session
 * flags.
 */
package tv.weltavia.app.core.data.ops

import android.content.Context
import android.os.Build
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.File
import javax.inject.Singleton
import okhttp3.OkHttpClient
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.session.SessionStore
import tv.weltavia.app.core.network.NetworkFactory
import tv.weltavia.app.core.network.di.PlainHttpClient
import tv.weltavia.app.core.network.host.HostSelector

/**
 * 崩溃上报与启动层策略的 Hilt 提供方。队列与策略以单例共享,使
 * [CrashRecorder] 写入的即是 [ErrorReportUploader] 读取的,且所有 Activity 共用一份
 * [LayerPolicy] 会话标志。策略存储按站点隔离(`cb_layers_<siteId>`)。
 */
@Module
@InstallIn(SingletonComponent::class)
object OpsModule {

    @Provides @Singleton
    fun errorReportQueue(@ApplicationContext context: Context): ErrorReportQueue =
        ErrorReportQueue(File(context.filesDir, "cb_error_reports"))

    @Provides @Singleton
    fun crashRecorder(queue: ErrorReportQueue, site: SiteConfig, sessionStore: SessionStore): CrashRecorder =
        CrashRecorder(
            queue = queue,
            ua = { NetworkFactory.userAgent(site) },
            // 仅已登录时附带用户号
            userId = { sessionStore.snapshot().let { if (it.hasLogin) it.userId else null } },
            context = {
                mapOf(
                    "platform" to site.deviceType,
                    "app_version" to site.versionName,
                    "version_code" to site.versionCode.toString(),
                    "os_version" to (Build.VERSION.RELEASE ?: ""),
                    "device_model" to "${Build.MANUFACTURER} ${Build.MODEL}",
                    "channel" to sessionStore.snapshot().channelCode,
                )
            },
        )

    @Provides @Singleton
    fun errorReportUploader(
        @PlainHttpClient client: OkHttpClient,
        queue: ErrorReportQueue,
        hostSelector: HostSelector,
    ): ErrorReportUploader = ErrorReportUploader(client, queue, { hostSelector.currentBaseUrl })

    @Provides @Singleton
    fun layerPolicy(@ApplicationContext context: Context, site: SiteConfig): LayerPolicy {
        // Preferences are named per site, so the mute state of one site does not affect another.
        val prefs = context.getSharedPreferences("cb_layers_${site.siteId}", Context.MODE_PRIVATE)
        return LayerPolicy(
            object : KeyValueStore {
                // contains is checked first so that an absent key yields null, which lets
                // LayerPolicy fall back to 0.
                override fun getLong(key: String) = if (prefs.contains(key)) prefs.getLong(key, 0L) else null
                override fun getString(key: String) = prefs.getString(key, null)
                // apply updates the in-memory preferences at once and writes them to disk
                // asynchronously.
                override fun put(key: String, value: Long) { prefs.edit().putLong(key, value).apply() }
                override fun put(key: String, value: String) { prefs.edit().putString(key, value).apply() }
            }
        )
    }
}
