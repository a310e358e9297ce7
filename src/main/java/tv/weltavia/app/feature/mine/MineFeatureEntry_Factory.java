/*
 * Creates MineFeatureEntry through its no-argument constructor. Because there is nothing to
 * inject, create() returns one shared factory held in a holder class, yet every get() still
 * returns a new entry.
 */
package tv.weltavia.app.feature.mine;

import dagger.internal.Factory;

public final class MineFeatureEntry_Factory implements Factory<MineFeatureEntry> {
  @Override
  public MineFeatureEntry get() {
    return newInstance();
  }

  public static MineFeatureEntry_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MineFeatureEntry newInstance() {
    return new MineFeatureEntry();
  }

  private static final class InstanceHolder {
    private static final MineFeatureEntry_Factory INSTANCE = new MineFeatureEntry_Factory();
  }
}
