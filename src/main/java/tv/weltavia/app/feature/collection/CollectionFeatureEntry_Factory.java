/*
 * Creates CollectionFeatureEntry objects, which take no dependencies. create() hands every caller
 * one shared factory, yet each get() still builds a new entry.
 */
package tv.weltavia.app.feature.collection;

import dagger.internal.Factory;

public final class CollectionFeatureEntry_Factory implements Factory<CollectionFeatureEntry> {
  @Override
  public CollectionFeatureEntry get() {
    return newInstance();
  }

  public static CollectionFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CollectionFeatureEntry newInstance() {
    return new CollectionFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final CollectionFeatureEntry_Factory INSTANCE = new CollectionFeatureEntry_Factory();
  }
}
