/*
 * Supplies DetailTracker instances by fetching a Tracker from its provider on every get() and
 * wrapping it in a newly constructed DetailTracker through newInstance.
 */
package tv.weltavia.app.feature.detail.data;

import dagger.internal.Factory;

import javax.inject.Provider;

import tv.weltavia.app.core.tracking.Tracker;

public final class DetailTracker_Factory implements Factory<DetailTracker> {
  private final Provider<Tracker> trackerProvider;

  public DetailTracker_Factory(Provider<Tracker> trackerProvider) {
    this.trackerProvider = trackerProvider;
  }

  @Override
  public DetailTracker get() {
    return newInstance(trackerProvider.get());
  }

  /**
   * create only stores the provider; no Tracker is requested until get() runs.
   */
  public static DetailTracker_Factory create(Provider<Tracker> trackerProvider) {
    return new DetailTracker_Factory(trackerProvider);
  }

  public static DetailTracker newInstance(Tracker tracker) {
    return new DetailTracker(tracker);
  }
}
