/*
 * Hilt module that adds LibraryFeatureEntry to the multibound set of FeatureEntry instances
 * through @Binds @IntoSet.
 */
package tv.weltavia.app.feature.library

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.navigation.FeatureEntry

@Module
abstract class LibraryNavModule {
    @Binds @IntoSet abstract fun bindEntry(entry: LibraryFeatureEntry): FeatureEntry
}
