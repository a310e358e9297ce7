/*
 * Supplies OpsOverlayCoordinator objects through Dagger's Factory interface; the coordinator takes
 * no dependencies, so get builds a new one on each call.
 */
package tv.weltavia.app.feature.settings.ops;

import dagger.internal.Factory;

public final class OpsOverlayCoordinator_Factory implements Factory<OpsOverlayCoordinator> {
  @Override
  public OpsOverlayCoordinator get() {
    return newInstance();
  }

  public static OpsOverlayCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OpsOverlayCoordinator newInstance() {
    return new OpsOverlayCoordinator();
  }

  /**
   * Holder class, so the single shared factory is created only on the first call to create.
   */
  private static final class InstanceHolder {
    private static final OpsOverlayCoordinator_Factory INSTANCE = new OpsOverlayCoordinator_Factory();
  }
}
