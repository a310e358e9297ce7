/*
 * Factory for the Boolean that KeyModule.provide contributes: get boxes the always-true result,
 * and create returns one shared instance held lazily in InstanceHolder.
 */
package tv.weltavia.app.feature.settings.ops;

import dagger.internal.Factory;

public final class OpsOverlayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static OpsOverlayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module's static method instead of repeating its value, so the two cannot
   * drift apart.
   */
  public static boolean provide() {
    return OpsOverlayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final OpsOverlayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OpsOverlayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
