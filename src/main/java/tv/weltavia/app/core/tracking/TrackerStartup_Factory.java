/*
 * Supplies TrackerStartup objects, each wrapping one AppTracker. get resolves the tracker provider
 * on every call and passes the result to newInstance, while create only stores the provider, so
 * the tracker is not built until get runs.
 */
package tv.weltavia.app.core.tracking;

import dagger.internal.Factory;

import javax.inject.Provider;

// Factory mirrors the Hilt-generated provider for TrackerStartup.
public final class TrackerStartup_Factory implements Factory<TrackerStartup> {
  private final Provider<AppTracker> trackerProvider;

  public TrackerStartup_Factory(Provider<AppTracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public TrackerStartup get() {
    return newInstance(trackerProvider.get());
  }

  public static TrackerStartup_Factory create(Provider<AppTracker> trackerProvider) {
    return new TrackerStartup_Factory(trackerProvider);
  }

  public static TrackerStartup newInstance(AppTracker tracker) {
    return new TrackerStartup(tracker);
  }
}
