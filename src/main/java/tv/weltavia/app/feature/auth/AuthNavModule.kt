/*
 * Hilt module that adds the auth feature's navigation entry and its login-expiry startup extension
 * to app-wide multibound sets.
 */
package tv.weltavia.app.feature.auth

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.navigation.FeatureEntry

@Module
@InstallIn(SingletonComponent::class)
abstract class AuthNavModule {
    /**
     * Adds AuthFeatureEntry to the injected set of FeatureEntry.
     */
    @Binds @IntoSet abstract fun bindEntry(entry: AuthFeatureEntry): FeatureEntry

    /** 注册登录过期提示组件 */
    @Binds @IntoSet abstract fun bindStartup(ext: LoginNoticeStartupExtension): StartupExtension
}
