/*
 * Dagger module that contributes SearchFeatureEntry to the multibound set of FeatureEntry
 * implementations.
 */
package tv.weltavia.app.feature.search

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet

import tv.weltavia.app.core.navigation.FeatureEntry

@Module
abstract class SearchNavModule {
    @Binds @IntoSet
    abstract fun bindEntry(impl: SearchFeatureEntry): FeatureEntry
}
