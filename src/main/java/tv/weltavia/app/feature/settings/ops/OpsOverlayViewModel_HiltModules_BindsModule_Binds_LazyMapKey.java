/*
 * Records the fully qualified class name that serves as the lazy map key for BindsModule.binds,
 * along with a field typed as that class.
 */
package tv.weltavia.app.feature.settings.ops;

public final class OpsOverlayViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.settings.ops.OpsOverlayViewModel";

  static OpsOverlayViewModel keepFieldType;
}
