/*
 * Adds CollectionFeatureEntry to the Dagger multibound set of FeatureEntry implementations.
 */
package tv.weltavia.app.feature.collection

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.navigation.FeatureEntry

@Module
abstract class CollectionNavModule {
    @Binds
    @IntoSet
    abstract fun bindEntry(entry: CollectionFeatureEntry): FeatureEntry
}
