/*
 * Dagger adds MineFeatureEntry to the multibound Set<FeatureEntry> through @Binds and @IntoSet,
 * with no provider body.
 */
package tv.weltavia.app.feature.mine

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.navigation.FeatureEntry

/** 我的模块：把「我的」入口注册进导航集合。 */
@Module
abstract class MineNavModule {
    @Binds
    @IntoSet
    abstract fun bindEntry(entry: MineFeatureEntry): FeatureEntry
}
