/*
 * A Dagger module that adds HomeFeatureEntry to the multibound FeatureEntry set, so anything
 * injecting that set gets the home route.
 */
package tv.weltavia.app.feature.home

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.navigation.FeatureEntry

@Module
abstract class HomeNavModule {
    @Binds
    @IntoSet
    abstract fun bindEntry(entry: HomeFeatureEntry): FeatureEntry
}
