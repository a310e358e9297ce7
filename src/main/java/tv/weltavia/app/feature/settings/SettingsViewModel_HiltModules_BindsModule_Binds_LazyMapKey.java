/*
 * Holds the view model's fully qualified name used as the lazy key, plus a typed field.
 */
package tv.weltavia.app.feature.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "tv.weltavia.app.feature.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
