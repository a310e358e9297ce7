/*
 * Supplies dependency-free LibraryFeatureEntry instances: get() constructs a new entry per call,
 * and create() returns one shared factory held in a nested class initialized on first use.
 */
package tv.weltavia.app.feature.library;

import dagger.internal.Factory;

public final class LibraryFeatureEntry_Factory implements Factory<LibraryFeatureEntry> {
  @Override
  public LibraryFeatureEntry get() {
    return newInstance();
  }

  public static LibraryFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LibraryFeatureEntry newInstance() {
    return new LibraryFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final LibraryFeatureEntry_Factory INSTANCE = new LibraryFeatureEntry_Factory();
  }
}
