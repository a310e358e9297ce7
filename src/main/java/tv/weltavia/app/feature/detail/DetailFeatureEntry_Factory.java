/*
 * Creates DetailFeatureEntry objects without dependencies. There is one shared factory from
 * create(), and each get() makes a new entry.
 */
package tv.weltavia.app.feature.detail;

import dagger.internal.Factory;

public final class DetailFeatureEntry_Factory implements Factory<DetailFeatureEntry> {
  @Override
  public DetailFeatureEntry get() {
    return newInstance();
  }

  public static DetailFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DetailFeatureEntry newInstance() {
    return new DetailFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final DetailFeatureEntry_Factory INSTANCE = new DetailFeatureEntry_Factory();
  }
}
