/*
 * Abstract Dagger module whose @Binds method makes the injected DetailFeatureEntry one element of
 * the app-wide feature entry set.
 */
package tv.weltavia.app.feature.detail

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.navigation.FeatureEntry

/** 经 FeatureEntry multibinding 注册为 Set<FeatureEntry> 成员 */
@Module
abstract class DetailNavModule {
    @Binds @IntoSet abstract fun bindEntry(entry: DetailFeatureEntry): FeatureEntry
}
