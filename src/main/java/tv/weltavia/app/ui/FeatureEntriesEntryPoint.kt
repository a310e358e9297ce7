/*
 * Lets code outside constructor injection read the full set of feature entries bound in the
 * singleton component.
 */
package tv.weltavia.app.ui

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import tv.weltavia.app.core.navigation.FeatureEntry

/** Hilt 入口：取所有 [FeatureEntry]。 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface FeatureEntriesEntryPoint {
    fun featureEntries(): Set<FeatureEntry>
}
