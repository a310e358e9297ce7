/*
 * Dagger bindings: TrackerStartup joins the StartupExtension set, and AppTracker is what any
 * injected Tracker receives.
 */
package tv.weltavia.app.core.tracking

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import tv.weltavia.app.core.data.startup.StartupExtension

@Module
public abstract class TrackingModule {
    @Binds
    @IntoSet
    public abstract fun startup(impl: TrackerStartup): StartupExtension

    @Binds
    public abstract fun tracker(impl: AppTracker): Tracker
}
