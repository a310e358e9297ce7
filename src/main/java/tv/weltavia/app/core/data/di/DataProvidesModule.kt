package tv.weltavia.app.core.data.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import tv.weltavia.app.core.common.ApplicationScope
import tv.weltavia.app.core.common.SiteConfig
import tv.weltavia.app.core.data.session.AesGcmSecretCipher
import tv.weltavia.app.core.data.session.DataStoreSessionStore
import tv.weltavia.app.core.data.session.SessionStore

/** 会话持久化的 Hilt 提供方。 */
@Module
@InstallIn(SingletonComponent::class)
object DataProvidesModule {

    /**
     * One file per site (cb_session_<siteId>). DataStore allows one active instance per file, so
     * this stays a singleton.
     */
    @Provides @Singleton
    fun sessionDataStore(@ApplicationContext context: Context, site: SiteConfig): DataStore<Preferences> =
        PreferenceDataStoreFactory.create(
            produceFile = { context.preferencesDataStoreFile("cb_session_${site.siteId}") },
        )

    /** 记住的账号用本机保存的密钥加密后落盘。 */
    @Provides @Singleton
    fun sessionStore(
        store: DataStore<Preferences>,
        site: SiteConfig,
        @ApplicationScope scope: CoroutineScope,
    ): SessionStore = DataStoreSessionStore(store, AesGcmSecretCipher.fromStore(store), scope)
}
