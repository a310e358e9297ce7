/*
 * Same class-name key, here for StartupViewModel's KeyModule.provide entry.
 */
package tv.weltavia.app.startup;

public final class StartupViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.startup.StartupViewModel";

  static StartupViewModel keepFieldType;
}
