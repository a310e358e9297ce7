/*
 * Supplies dependency-free HomeFeatureEntry instances: get() constructs a new entry per call, and
 * create() returns one shared factory held in a nested class that the JVM initializes on first
 * use.
 */
package tv.weltavia.app.feature.home;

import dagger.internal.Factory;

public final class HomeFeatureEntry_Factory implements Factory<HomeFeatureEntry> {
  @Override
  public HomeFeatureEntry get() {
    return newInstance();
  }

  public static HomeFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HomeFeatureEntry newInstance() {
    return new HomeFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final HomeFeatureEntry_Factory INSTANCE = new HomeFeatureEntry_Factory();
  }
}
