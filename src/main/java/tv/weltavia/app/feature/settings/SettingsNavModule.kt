/*
 * Contributes this feature's navigation entry and its operations startup extension to app-wide
 * Hilt multibound sets, so whatever consumes those sets picks them up without a direct reference.
 */
package tv.weltavia.app.feature.settings

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.data.startup.StartupExtension
import tv.weltavia.app.core.navigation.FeatureEntry
import tv.weltavia.app.feature.settings.ops.OperationsStartupExtension

/** Settings feature 的导航注册与启动扩展绑定。 */
@Module
@InstallIn(SingletonComponent::class)
abstract class SettingsNavModule {

    /**
     * IntoSet adds to the shared FeatureEntry set rather than replacing it.
     */
    @Binds
    @IntoSet
    abstract fun bindEntry(entry: SettingsFeatureEntry): FeatureEntry

    @Binds
    @IntoSet
    abstract fun bindOperations(ext: OperationsStartupExtension): StartupExtension
}
