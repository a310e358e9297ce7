/*
 * Keeps the class name behind the lazy map key, plus a field typed to that class.
 */
package tv.weltavia.app.feature.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
